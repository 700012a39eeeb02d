/*
 * Carries a request to match a lost tag to a bag: the tag, the bag code, the flight date and the
 * staff, plus an optional custom tag mode flag that only the five-argument constructor or the
 * setter fills.
 */
package com.example.wholeprocess.beanHttp.beanLossTag;

public class MatchLossTagBagRequestModel {

    private String lossTag;
    private String matchBagCode;
    private String matchFlightDate;
    private String staff;
    /**
     * Boxed Boolean, so it can hold null as well as true or false.
     */
    private Boolean customTagMode;

    /**
     * Takes the flag as a Boolean, so passing null is allowed and gives the same state as the
     * four-argument constructor.
     */
    public MatchLossTagBagRequestModel(String lossTag, String matchBagCode, String matchFlightDate, String staff,Boolean customTagMode) {
        this.lossTag = lossTag;
        this.matchBagCode = matchBagCode;
        this.matchFlightDate = matchFlightDate;
        this.staff = staff;
        this.customTagMode = customTagMode;
    }

    /**
     * Leaves customTagMode unset, so getCustomTagMode returns null, not false, and unboxing it
     * into a boolean then throws NullPointerException.
     */
    public MatchLossTagBagRequestModel(String lossTag, String matchBagCode, String matchFlightDate, String staff) {
        this.lossTag = lossTag;
        this.matchBagCode = matchBagCode;
        this.matchFlightDate = matchFlightDate;
        this.staff = staff;
    }

    public Boolean getCustomTagMode() {
        return customTagMode;
    }

    public void setCustomTagMode(Boolean customTagMode) {
        this.customTagMode = customTagMode;
    }

    public String getLossTag() {
        return lossTag;
    }

    public void setLossTag(String lossTag) {
        this.lossTag = lossTag;
    }

    public String getMatchBagCode() {
        return matchBagCode;
    }

    public void setMatchBagCode(String matchBagCode) {
        this.matchBagCode = matchBagCode;
    }

    public String getMatchFlightDate() {
        return matchFlightDate;
    }

    public void setMatchFlightDate(String matchFlightDate) {
        this.matchFlightDate = matchFlightDate;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

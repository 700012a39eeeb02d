/*
 * Holds one lost-tag record and what it was matched to: the tag, the matched flight and bag, the
 * match time, colour and bag type, a description and picture id, and who handled, created and last
 * edited it. Every field except the int id is a String. All 17 are set together by the constructor
 * in declaration order, then read or replaced one at a time through getters and setters with no
 * validation.
 */
package com.example.wholeprocess.beanHttp.beanLossTag;

public class LossTagNodeDbModel {

    private int id;
    private String t;
    private String lossTag;
    /**
     * The match fields follow the flight fields of the flight-task records with a match prefix;
     * each is an independent string and nothing ties them to lossTag.
     */
    private String matchFlt;
    private String matchFlightDate;
    private String matchFsdtd;
    private String matchFlid;

    /**
     * Carries the same kind of value that MatchLossTagBagRequestModel sends as matchBagCode.
     */
    private String matchBagCode;
    /**
     * Times are strings with no enforced format, so sorting or comparing them as text only works
     * if every writer uses the same fixed-width layout.
     */
    private String matchTime;
    private String colorType;
    private String bagType;

    private String description;
    private String picId;

    private String staff;

    /**
     * The three person fields are kept separately, and setting editStaff does not touch editTime,
     * so an edit has to set both.
     */
    private String createStaff;
    private String editStaff;
    private String editTime;

    /**
     * All 17 arguments are stored as given; since 16 of them are String, a swapped pair still
     * compiles.
     */
    public LossTagNodeDbModel(int id, String t, String lossTag, String matchFlt, String matchFlightDate, String matchFsdtd, String matchFlid, String matchBagCode, String matchTime, String colorType, String bagType, String description, String picId, String staff, String createStaff, String editStaff, String editTime) {
        this.id = id;
        this.t = t;
        this.lossTag = lossTag;
        this.matchFlt = matchFlt;
        this.matchFlightDate = matchFlightDate;
        this.matchFsdtd = matchFsdtd;
        this.matchFlid = matchFlid;
        this.matchBagCode = matchBagCode;
        this.matchTime = matchTime;
        this.colorType = colorType;
        this.bagType = bagType;
        this.description = description;
        this.picId = picId;
        this.staff = staff;
        this.createStaff = createStaff;
        this.editStaff = editStaff;
        this.editTime = editTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getLossTag() {
        return lossTag;
    }

    public void setLossTag(String lossTag) {
        this.lossTag = lossTag;
    }

    public String getMatchFlt() {
        return matchFlt;
    }

    public void setMatchFlt(String matchFlt) {
        this.matchFlt = matchFlt;
    }

    public String getMatchFlightDate() {
        return matchFlightDate;
    }

    public void setMatchFlightDate(String matchFlightDate) {
        this.matchFlightDate = matchFlightDate;
    }

    public String getMatchFsdtd() {
        return matchFsdtd;
    }

    public void setMatchFsdtd(String matchFsdtd) {
        this.matchFsdtd = matchFsdtd;
    }

    public String getMatchFlid() {
        return matchFlid;
    }

    public void setMatchFlid(String matchFlid) {
        this.matchFlid = matchFlid;
    }

    public String getMatchBagCode() {
        return matchBagCode;
    }

    public void setMatchBagCode(String matchBagCode) {
        this.matchBagCode = matchBagCode;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public String getBagType() {
        return bagType;
    }

    public void setBagType(String bagType) {
        this.bagType = bagType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getCreateStaff() {
        return createStaff;
    }

    public void setCreateStaff(String createStaff) {
        this.createStaff = createStaff;
    }

    public String getEditStaff() {
        return editStaff;
    }

    public void setEditStaff(String editStaff) {
        this.editStaff = editStaff;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }
}

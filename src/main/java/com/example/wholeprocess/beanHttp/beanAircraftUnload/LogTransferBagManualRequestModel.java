/*
 * Holds a request that names a list of bag codes with two flight-and-date pairs, the nowFlight
 * pair and the newFlight pair, plus loc, transferType and staff strings. The constructor fills all
 * eight fields, and each field has a getter and a setter. No value is checked, trimmed or copied.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

import java.util.List;

public class LogTransferBagManualRequestModel {

    /**
     * nowFlight : string
     * nowFlightDate : string
     * bagCode : ["string"]
     * newFlight : string
     * newFlightDate : string
     * loc : string
     * staff : string
     */

    private String nowFlight;
    private String nowFlightDate;
    /**
     * One request can carry several codes. The list is stored as given, so later changes by the
     * caller are visible here.
     */
    private List<String> bagCode;
    private String newFlight;
    private String newFlightDate;
    private String loc;
    /**
     * transferType and its accessors sit before the staff field. Field position has no effect,
     * because the constructor assigns every field.
     */
    private String transferType;

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    private String staff;

    /**
     * Parameter order matches the declared fields, with transferType seventh and staff last.
     */
    public LogTransferBagManualRequestModel(String nowFlight, String nowFlightDate, List<String> bagCode, String newFlight, String newFlightDate, String loc, String transferType, String staff) {
        this.nowFlight = nowFlight;
        this.nowFlightDate = nowFlightDate;
        this.bagCode = bagCode;
        this.newFlight = newFlight;
        this.newFlightDate = newFlightDate;
        this.loc = loc;
        this.transferType = transferType;
        this.staff = staff;
    }

    public String getNowFlight() {
        return nowFlight;
    }

    public void setNowFlight(String nowFlight) {
        this.nowFlight = nowFlight;
    }

    public String getNowFlightDate() {
        return nowFlightDate;
    }

    public void setNowFlightDate(String nowFlightDate) {
        this.nowFlightDate = nowFlightDate;
    }

    public String getNewFlight() {
        return newFlight;
    }

    public void setNewFlight(String newFlight) {
        this.newFlight = newFlight;
    }

    public String getNewFlightDate() {
        return newFlightDate;
    }

    public void setNewFlightDate(String newFlightDate) {
        this.newFlightDate = newFlightDate;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public List<String> getBagCode() {
        return bagCode;
    }

    public void setBagCode(List<String> bagCode) {
        this.bagCode = bagCode;
    }
}

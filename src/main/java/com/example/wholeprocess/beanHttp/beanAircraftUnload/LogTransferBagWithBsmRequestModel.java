/*
 * Holds a request for a single bag: its code, the nowFlight value with a flight date, a transfer
 * type and a staff string. Unlike the manual request model, bagCode is one string rather than a
 * list, and there is no second flight.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

public class LogTransferBagWithBsmRequestModel {

    /**
     * nowFlight : string
     * flightDate : string
     * bagCode : string
     * transferType : 行李中转类型
     * staff : string
     */

    private String nowFlight;
    private String flightDate;
    private String bagCode;
    private String transferType;

    /**
     * Sets all five fields. staff is declared after this constructor, which Java allows because
     * instance field declarations need not come before their use in a constructor.
     */
    public LogTransferBagWithBsmRequestModel(String nowFlight, String flightDate, String bagCode, String transferType, String staff) {
        this.nowFlight = nowFlight;
        this.flightDate = flightDate;
        this.bagCode = bagCode;
        this.transferType = transferType;
        this.staff = staff;
    }

    private String staff;

    public String getNowFlight() {
        return nowFlight;
    }

    public void setNowFlight(String nowFlight) {
        this.nowFlight = nowFlight;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

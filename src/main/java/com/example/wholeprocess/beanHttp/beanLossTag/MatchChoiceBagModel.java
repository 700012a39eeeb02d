/*
 * Holds one bag entry offered as a matching choice: its code, flight, flight date, fsdtd value,
 * receipt time and picture id. All are strings set by the constructor and then read or changed
 * through plain accessors.
 */
package com.example.wholeprocess.beanHttp.beanLossTag;

public class MatchChoiceBagModel {

    private String bagCode;
    /**
     * Named flight here, while the other records use t and flt; nothing in this class maps between
     * them.
     */
    private String flight;
    private String flightDate;
    private String fsdtd;
    private String rsTime;//收包时间
    private String picId;

    public MatchChoiceBagModel(String bagCode, String flight, String flightDate, String fsdtd, String rsTime, String picId) {
        this.bagCode = bagCode;
        this.flight = flight;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.rsTime = rsTime;
        this.picId = picId;
    }

    /**
     * A single picture id, unlike the list in the mark request.
     */
    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }


    public String getRsTime() {
        return rsTime;
    }

    public void setRsTime(String rsTime) {
        this.rsTime = rsTime;
    }
}

/*
 * Read-only extra-bag record of eight strings: bag code, t, flt, flid, flight date, fsdtd, dest
 * and loc. Unlike the damage and return-bag records it has no id field, and every getter returns
 * null when its field is unset.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

/**
 * 额外行李记录（api/Extra/GetExtraBag）
 */
public class ExtraBagDbModel {
    private String bagCode;
    private String t;
    private String flt;
    private String flid;
    private String flightDate;
    private String fsdtd;
    private String dest;
    private String loc;

    public String getBagCode() {
        return bagCode;
    }

    public String getT() {
        return t;
    }

    public String getFlt() {
        return flt;
    }

    public String getFlid() {
        return flid;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public String getDest() {
        return dest;
    }

    public String getLoc() {
        return loc;
    }
}

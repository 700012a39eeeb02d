/*
 * Read-only record with bagCode, t, flt, flight date, fsdtd, type, comment and one picId. getPicId
 * yields a single String, whereas MarkUnexpectedBagRequestModel sends pic as a List, so the two
 * shapes differ.
 */
package com.example.wholeprocess.beanHttp.beanUnexpectedBag;

/**
 * 非预期行李记录（Unexpected/GetUnexpectedBag）
 */
public class UnexpectedDbModel {
    private String bagCode;
    private String t;
    private String flt;
    private String flightDate;
    private String fsdtd;
    private String type;
    private String comment;
    private String picId;

    public String getBagCode() {
        return bagCode;
    }

    public String getT() {
        return t;
    }

    public String getFlt() {
        return flt;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public String getPicId() {
        return picId;
    }
}

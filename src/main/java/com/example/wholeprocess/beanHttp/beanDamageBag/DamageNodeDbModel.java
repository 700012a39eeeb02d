/*
 * Read-only damage record keyed by an int id, with bag code, flt, flight date, fsdtd, type, loc,
 * comment, a single picId string and a responseComment. The id is an int here, while
 * UpdateDamageRequestModel takes its id as a String, so answering a record needs a conversion such
 * as String.valueOf(getId()).
 */
package com.example.wholeprocess.beanHttp.beanDamageBag;

/**
 * 伤损行李记录（DamageBag/GetDamagedBag）
 */
public class DamageNodeDbModel {
    private int id;
    private String bagCode;
    private String flt;
    private String flightDate;
    private String fsdtd;
    private String type;
    private String loc;
    private String comment;
    private String picId;
    private String responseComment;

    public int getId() {
        return id;
    }

    public String getBagCode() {
        return bagCode;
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

    public String getLoc() {
        return loc;
    }

    public String getComment() {
        return comment;
    }

    public String getPicId() {
        return picId;
    }

    public String getResponseComment() {
        return responseComment;
    }
}

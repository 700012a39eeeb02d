/*
 * Mutable record of one delay-bag row: the all-arguments constructor fills every field, and each
 * property then has a plain getter and setter that store or return the value with no checks or
 * conversion. There is no no-argument constructor, so an instance can only start out with every
 * value supplied at once.
 */
package com.example.wholeprocess.beanHttp.beanDelayBag;

public class DelayBagDbModel {
    /**
     * Primitive int, so it can never be null; a caller with no real id must still pass some
     * number.
     */
    private  int id;
    private String bagCode;
    private String t;
    private  String flt;
    /**
     * Dates and times here are plain Strings, and nothing in this class checks or parses their
     * format.
     */
    private String flightDate;
    private String fsdtd;
    private String flid;
    private String recvTime;
    private String comment;
    private String staff;

    //接收字段
    private String recvStaff;
    private String recvComment;

    /**
     * Arguments are assigned in field declaration order; because all but the first are Strings,
     * the compiler cannot catch two swapped arguments such as staff and recvStaff.
     */
    public DelayBagDbModel(int id, String bagCode, String t, String flt, String flightDate, String fsdtd, String flid, String recvTime, String comment, String staff,String recvStaff,String recvComment) {
        this.id = id;
        this.bagCode = bagCode;
        this.t = t;
        this.flt = flt;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.flid = flid;
        this.recvTime = recvTime;
        this.comment = comment;
        this.staff = staff;
        this.recvStaff = recvStaff;
        this.recvComment = recvComment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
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

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getRecvStaff() { return recvStaff; }

    public void setRecvStaff(String recvStaff) { this.recvStaff = recvStaff; }

    public String getRecvComment() { return recvComment; }

    public void setRecvComment(String recvComment) { this.recvComment = recvComment; }
}

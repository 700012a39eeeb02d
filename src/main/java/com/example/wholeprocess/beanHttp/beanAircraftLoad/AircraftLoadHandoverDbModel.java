/*
 * Mutable row model for a bag handover. It holds a nullable Integer id, the bag code, flight
 * identifiers, the flight date, several further string columns and the staff string. Every field
 * is set by the constructor and can be replaced through its setter; nothing is validated or
 * derived.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

public class AircraftLoadHandoverDbModel {
    /**
     * Boxed Integer, so it may hold null; unboxing a null into an int throws NullPointerException.
     */
    private Integer id;
    private String bagCode;//箱号
    private String flid;//航班号
    private String flightDate;
    private String flt;
    private String fsdtd;
    private String t;
    private String sourceId;
    private String staff;

    /**
     * Parameter order matches field declaration order. Eight of the nine parameters are Strings,
     * so swapping two of them still compiles; callers must keep this order exactly.
     */
    public AircraftLoadHandoverDbModel(Integer id, String bagCode, String flid, String flightDate, String flt,
                                       String fsdtd, String t, String sourceId, String staff) {
        this.id = id;
        this.bagCode = bagCode;
        this.flid = flid;
        this.flightDate = flightDate;
        this.flt = flt;
        this.fsdtd = fsdtd;
        this.t = t;
        this.sourceId = sourceId;
        this.staff = staff;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

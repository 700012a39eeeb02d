/*
 * Holds one record for a bag identified by bagCode: an int id, the fields t, flid, flt and fsdtd,
 * a flight date, a force flag and staff. The constructor takes all nine values in declaration
 * order. Each can then be read back or replaced on its own, and the class keeps no other state.
 */
package com.example.wholeprocess.beanHttp.beanBagTake;

public class BagTakeDbModel {
    /**
     * Because id is a primitive int it can never be null, and it is whatever the constructor
     * received.
     */
    private int id;
    private String bagCode;
    private String t;
    private String flid;
    private String flightDate;
    private String flt;
    private String fsdtd;
    /**
     * This flag is a primitive boolean, so it can never be null, unlike the Boolean flags in the
     * transport models.
     */
    private boolean isForce;
    private String staff;

    public BagTakeDbModel(int id, String bagCode, String t, String flid, String flightDate, String flt, String fsdtd, boolean isForce, String staff) {
        this.id = id;
        this.bagCode = bagCode;
        this.t = t;
        this.flid = flid;
        this.flightDate = flightDate;
        this.flt = flt;
        this.fsdtd = fsdtd;
        this.isForce = isForce;
        this.staff = staff;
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

    /**
     * The accessors are named isIsForce and setIsForce after the field's own "is" prefix.
     * JavaBeans introspection therefore reports a property called isForce, not force, and mappers
     * that rely on it use that name.
     */
    public boolean isIsForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

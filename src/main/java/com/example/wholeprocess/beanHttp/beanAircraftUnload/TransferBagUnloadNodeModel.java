/*
 * Holds one record of sixteen values about a bag: an int id, a bag code, several flight fields,
 * staff, type, loc, a receive time, four transfer-prefixed fields and an isBsm flag. The single
 * constructor takes all sixteen in declared order, and every field has a getter and a setter.
 * Dates and times stay as strings and are never parsed or checked here.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

public class TransferBagUnloadNodeModel {
    /**
     * id : 0
     * bagCode : string
     * flid : string
     * flightDate : string
     * flt : string
     * fsdtd : string
     * t : string
     * staff : string
     * type : string
     * loc : string
     * recvTime : string
     * transferFlight : string
     * transferFsdtd : string
     * transferFlid : string
     * transferDate : string
     */

    private int id;
    private String bagCode;
    private String flid;
    private String flightDate;
    private String flt;
    private String fsdtd;
    private String t;
    private String staff;
    private String type;
    private String loc;
    /**
     * recvTime is kept as plain text and not parsed, so no time format is enforced by this class.
     */
    private String recvTime;
    /**
     * The four transfer-prefixed fields parallel fsdtd, flid and flightDate by name. They are set
     * independently of those fields, so nothing here keeps the two groups consistent.
     */
    private String transferFlight;
    private String transferFsdtd;
    private String transferFlid;
    private String transferDate;
    /**
     * The accessors for this flag are getIsBsm and setIsBsm rather than isBsm, so JavaBeans-style
     * introspection sees a property named isBsm.
     */
    private boolean isBsm;

    /**
     * There are sixteen positional parameters, fifteen of them strings, in the same order as the
     * field declarations. A call must therefore list flid before flightDate and transferFsdtd
     * before transferFlid, and the compiler will not catch a swap between string arguments.
     */
    public TransferBagUnloadNodeModel(int id, String bagCode, String flid, String flightDate, String flt, String fsdtd, String t, String staff, String type, String loc, String recvTime, String transferFlight, String transferFsdtd, String transferFlid, String transferDate, boolean isBsm) {
        this.id = id;
        this.bagCode = bagCode;
        this.flid = flid;
        this.flightDate = flightDate;
        this.flt = flt;
        this.fsdtd = fsdtd;
        this.t = t;
        this.staff = staff;
        this.type = type;
        this.loc = loc;
        this.recvTime = recvTime;
        this.transferFlight = transferFlight;
        this.transferFsdtd = transferFsdtd;
        this.transferFlid = transferFlid;
        this.transferDate = transferDate;
        this.isBsm = isBsm;
    }

    /**
     * id is a primitive int, so unlike every other non-boolean field here it can never be null.
     */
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

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getTransferFlight() {
        return transferFlight;
    }

    public void setTransferFlight(String transferFlight) {
        this.transferFlight = transferFlight;
    }

    public String getTransferFsdtd() {
        return transferFsdtd;
    }

    public void setTransferFsdtd(String transferFsdtd) {
        this.transferFsdtd = transferFsdtd;
    }

    public String getTransferFlid() {
        return transferFlid;
    }

    public void setTransferFlid(String transferFlid) {
        this.transferFlid = transferFlid;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public boolean getIsBsm() {
        return isBsm;
    }

    /**
     * The parameter is named bsm rather than isBsm, so the assignment reaches the field without a
     * this qualifier.
     */
    public void setIsBsm(boolean bsm) {
        isBsm = bsm;
    }
}

/*
 * Mutable row model for one aircraft-load task. It carries identifiers, flight data, a set of time
 * strings, completion staff, counts, a destination and a force flag. Every value, including times
 * and counts, is held as a String or a boxed type exactly as given; nothing is parsed, checked or
 * derived. The constructor fills all seventeen fields at once, and each field has a plain getter
 * and setter.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

public class AircraftLoadTaskDbModel {
    /**
     * Boxed Integer, so it may be null; unboxing it in that case throws NullPointerException.
     */
    private Integer id;
    private String uniqueCode;//任务ID
    private String type;//任务类型
    private String flt;//航班
    private String flid;//航班ID
    private String fsdtd;
    private String flightDate;//航班日期
    private String t;//航空

    /**
     * The four time fields are plain strings with no format enforced here. Comparing them as text
     * orders them correctly only if all of them share one fixed-width format; otherwise they must
     * be parsed first.
     */
    private String transportEndTime;

    private String handOverTime;

    private String loadTime;

    private String loadCompleteTime;

    private String loadCompleteStaff;

    /**
     * Counts are kept as strings, so a value such as "12" must be parsed before use:
     * Integer.parseInt("12") gives 12, while a blank or non-numeric value throws
     * NumberFormatException at that point.
     */
    private String handOver;//行李交接数量
    private String dest;//目的地
    private String board;//板数量
    /**
     * Boxed Boolean with three states: true, false or null. Testing it directly in an if statement
     * unboxes it and throws NullPointerException when it is null.
     */
    private Boolean isForce;

    /**
     * @param uniqueCode:         任务ID
     * @param type:               任务类型
     * @param flt:                航班
     * @param flid:               航班ID
     * @param flightDate:         航班日期
     * @param t:                  航空
     * @param transportEndTime:   行李装运结束时间
     * @param handOverTime:       行李装车扫描时间
     * @param loadCompleteTime:   行李装车完成时间
     * @param loadCompleteStaff:  行李装车完成员工
     * @param handOver:           行李交接数量
     * @param dest:               目的地
     * @param board:              板数量
     * @param isForce:            强制
     */
    public AircraftLoadTaskDbModel(Integer id, String uniqueCode, String type, String flt, String flid, String fsdtd,
                                   String flightDate, String t, String transportEndTime, String handOverTime,
                                   String loadTime, String loadCompleteTime, String loadCompleteStaff,
                                   String handOver, String dest, String board, Boolean isForce) {
        // Arguments are copied straight into fields in declaration order. Most parameters are
        // Strings, including loadTime and fsdtd, so a misplaced argument still compiles and shows
        // up only as wrong data.
        this.id = id;
        this.uniqueCode = uniqueCode;
        this.type = type;
        this.flt = flt;
        this.flid = flid;
        this.fsdtd = fsdtd;
        this.flightDate = flightDate;
        this.t = t;
        this.transportEndTime = transportEndTime;
        this.handOverTime = handOverTime;
        this.loadTime = loadTime;
        this.loadCompleteTime = loadCompleteTime;
        this.loadCompleteStaff = loadCompleteStaff;
        this.handOver = handOver;
        this.dest = dest;
        this.board = board;
        this.isForce = isForce;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getTransportEndTime() {
        return transportEndTime;
    }

    public void setTransportEndTime(String transportEndTime) {
        this.transportEndTime = transportEndTime;
    }

    public String getHandOverTime() {
        return handOverTime;
    }

    public void setHandOverTime(String handOverTime) {
        this.handOverTime = handOverTime;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public String getLoadCompleteTime() {
        return loadCompleteTime;
    }

    public void setLoadCompleteTime(String loadCompleteTime) {
        this.loadCompleteTime = loadCompleteTime;
    }

    public String getLoadCompleteStaff() {
        return loadCompleteStaff;
    }

    public void setLoadCompleteStaff(String loadCompleteStaff) {
        this.loadCompleteStaff = loadCompleteStaff;
    }

    public String getHandOver() {
        return handOver;
    }

    public void setHandOver(String handOver) {
        this.handOver = handOver;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    /**
     * The accessors drop the "is" prefix: the isForce field is read through getForce and written
     * through setForce. Property-based tools such as java.beans.Introspector therefore see this
     * property as force.
     */
    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean isForce) {
        this.isForce = isForce;
    }
}

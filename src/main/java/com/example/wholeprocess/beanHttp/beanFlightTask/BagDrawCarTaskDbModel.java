/*
 * Holds one record made of an int id, a taskId and further string keys and times, an int count,
 * and two boolean flags, isComplete and isTemporary, that sit outside the listed keys. The
 * constructor assigns all eighteen fields in declaration order. Afterwards each field is read or
 * replaced alone through its getter and setter, and no invariant links fields: nothing ties
 * isComplete to endTime or state. Times, dates and state are plain strings, so any format, an
 * empty string or null is stored unchanged.
 */
package com.example.wholeprocess.beanHttp.beanFlightTask;

public class BagDrawCarTaskDbModel {

    /**
     * id : 0
     * taskId : string
     * t : string
     * flt : string
     * flid : string
     * flightDate : string
     * fsdtd : string
     * stand : string
     * state : string
     * vehicle : string
     * count : 0
     * beginTime : string
     * endTime : string
     * picId : string
     * staff : string
     * comment : string
     */

    private int id;
    private String taskId;
    private String t;
    private String flt;
    private String flid;
    private String flightDate;
    private String fsdtd;
    private String stand;
    private String state;
    private String vehicle;
    /**
     * A primitive int, so it can never be null. Because the constructor always sets it, a 0 here
     * means the caller passed 0 or a setter stored it.
     */
    private int count;
    private String beginTime;
    private String endTime;
    private String picId;
    private String staff;
    private String comment;

    /**
     * Two flags kept beside the listed keys. Both are primitive booleans, always set by the
     * constructor and never null.
     */
    private boolean isComplete;
    private boolean isTemporary;

    /**
     * Takes eighteen positional parameters, many of them neighbouring Strings, so mixing up, say,
     * beginTimeP and endTimeP compiles without complaint. The last two booleans land in isComplete
     * and then isTemporary.
     */
    public BagDrawCarTaskDbModel(int idP, String taskIdP, String tP, String fltP, String flidP
            , String flightDateP, String fsdtdP, String standP, String stateP, String vehicleP
            , int countP, String beginTimeP, String endTimeP, String picIdP, String staffP
            , String commentP, boolean isCompleteP, boolean isTemporaryP) {
        id = idP;
        taskId = taskIdP;
        t = tP;
        flt = fltP;
        flid = flidP;
        flightDate = flightDateP;
        fsdtd = fsdtdP;
        stand = standP;
        state = stateP;
        vehicle = vehicleP;
        count = countP;
        beginTime = beginTimeP;
        endTime = endTimeP;
        picId = picIdP;
        staff = staffP;
        comment = commentP;
        isComplete = isCompleteP;
        isTemporary = isTemporaryP;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored flag only. It is not derived from state, endTime or count, so callers
     * must keep it in step through setIsComplete.
     */
    public boolean isIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isIsTemporary() {
        return isTemporary;
    }

    public void setIsTemporary(boolean temporary) {
        isTemporary = temporary;
    }
}

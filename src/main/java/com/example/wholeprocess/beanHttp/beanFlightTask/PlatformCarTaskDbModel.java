/*
 * Holds one record of a service-vehicle placement task for a flight. The constructor sets all 18
 * fields in declaration order, and each field then has a plain getter and setter with no checks.
 * It shares the flight identifier, stand, state, picture and flag fields with the reconciliation
 * record, but adds a vehicle description, a count, and begin and end times kept as strings.
 */
package com.example.wholeprocess.beanHttp.beanFlightTask;

public class PlatformCarTaskDbModel {
    private int id;
    private String taskId;//航班唯一id
    private String t;//航班号
    private String flt;//tc号id
    private String flid;//航班id
    private String flightDate;//航班日期
    private String fsdtd;//任务id
    private String stand;//机位
    private String state;//状态
    private String vehicle;//车辆描述
    /**
     * An int, so it cannot be null, and nothing here stops a negative value.
     */
    private int count;//摆放勤务车个数

    /**
     * Times are plain strings with no enforced format, so nothing here checks that the begin time
     * comes before the end time.
     */
    private String beginTime;//任务开始时间
    private String endTime;//任务结束时间

    private String picId;//图片id
    private String staff;//操作人id
    private String comment;


    private boolean isComplete;


    private boolean isTemporary;

    /**
     * Stores each argument as given with no checks; unlike the reconciliation record, there is no
     * createStaff field, so staff is the only person field.
     */
    public PlatformCarTaskDbModel(int id, String taskId, String t, String flt, String flid, String flightDate, String fsdtd, String stand, String state, String vehicle, int count, String beginTime, String endTime, String picId, String staff, String comment, boolean isComplete, boolean isTemporary) {
        this.id = id;
        this.taskId = taskId;
        this.t = t;
        this.flt = flt;
        this.flid = flid;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.stand = stand;
        this.state = state;
        this.vehicle = vehicle;
        this.count = count;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.picId = picId;
        this.staff = staff;
        this.comment = comment;
        this.isComplete = isComplete;
        this.isTemporary = isTemporary;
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

    public boolean isIsComplete() {
        return isComplete;
    }

    /**
     * Unlike the reconciliation record, the flag setters here are named setIsComplete and
     * setIsTemporary, which matters to any code that finds properties by setter name.
     */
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

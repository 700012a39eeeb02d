/*
 * Holds one reconciliation record for a flight task as plain mutable state. The constructor fills
 * every field at once, and each field then has its own getter and setter with no checks or derived
 * values. The record carries flight identifiers, the stand and direction, arrival and departure
 * hold weights in kilograms as float, board counts as int, a picture id, a remark, the creating
 * staff and two flags. Nothing in the class validates fields or links them to each other, so
 * keeping them consistent is up to whoever fills the object.
 */
package com.example.wholeprocess.beanHttp.beanFlightTask;

/**
 * 数据对账类对应数据库对象
 */
public class OutSideDataDbModel {
    /**
     * Primitive int, so it can never be null; a caller without an id yet still has to pass some
     * int, such as 0.
     */
    private int id;
    private String taskId;//航班唯一id
    private String t;//航班号
    private String flt;//tc号id
    private String flid;//航班id
    private String flightDate;//航班日期
    private String fsdtd;//任务id
    private String stand;//机位
    private String flio;//是否进出港 1：进港 2：出港 0：过站
    /**
     * Kept as a String, so checks must compare against text such as "1", not the number 1, and any
     * other string is accepted as it stands.
     */
    private String state;//状态
    private String staff;//账户id
    /**
     * Weights are float, which holds about seven significant digits; for example, 123456.78 kg is
     * stored and read back as 123456.78125.
     */
    private float arrivalCargoWeight;//到港货物-底舱货物重量 (kg)
    private float arrivalBagWeight;//到港货物-底舱行李重量 (kg)
    private float arrivalMailWeight;//到港货物-底舱邮件重量 (kg)
    /**
     * Counts are int and, like the weights, cannot be null, so a figure that was never filled in
     * and a real zero both arrive as 0.
     */
    private int arrivalCargoCount;//到港货物-主货舱板货总数 (块)
    private int arrivalBagBoardCount;//到港货物-散舱板货总数 (块)
    private float departCargoWeight;//离港货物-底舱货物重量 (kg)
    private float departMailWeight;//离港货物-底舱邮件重量 (kg)
    private float departBagWeight;//离港货物-底舱行李重量 (kg)
    private float departPullCargoWeight;//离港货物-拉货重量 (kg)
    private int departCargoBoardCount;//离港货物-主货舱板货总数 (块)
    /**
     * A single id string here, whereas the mark request in the loss-tag package carries a list of
     * ids.
     */
    private String picId;//图片id
    private String comment;//备注

    /**
     * Primitive flags are false unless set true, with no third state for unknown.
     */
    private boolean isComplete;

    /**
     * Kept apart from staff and set on its own; nothing copies one into the other.
     */
    private String createStaff;

    private boolean isTemporary;

    /**
     * Takes all 26 values in field declaration order and stores each as given, with no null or
     * range checks; since many neighbouring parameters share a type (runs of String and of float),
     * passing two of them in swapped order still compiles.
     */
    public OutSideDataDbModel(int id, String taskId, String t, String flt, String flid, String flightDate, String fsdtd, String stand, String flio, String state, String staff, float arrivalCargoWeight, float arrivalBagWeight, float arrivalMailWeight, int arrivalCargoCount, int arrivalBagBoardCount, float departCargoWeight, float departMailWeight, float departBagWeight, float departPullCargoWeight, int departCargoBoardCount, String picId, String comment, boolean isComplete, String createStaff, boolean isTemporary) {
        this.id = id;
        this.taskId = taskId;
        this.t = t;
        this.flt = flt;
        this.flid = flid;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.stand = stand;
        this.flio = flio;
        this.state = state;
        this.staff = staff;
        this.arrivalCargoWeight = arrivalCargoWeight;
        this.arrivalBagWeight = arrivalBagWeight;
        this.arrivalMailWeight = arrivalMailWeight;
        this.arrivalCargoCount = arrivalCargoCount;
        this.arrivalBagBoardCount = arrivalBagBoardCount;
        this.departCargoWeight = departCargoWeight;
        this.departMailWeight = departMailWeight;
        this.departBagWeight = departBagWeight;
        this.departPullCargoWeight = departPullCargoWeight;
        this.departCargoBoardCount = departCargoBoardCount;
        this.picId = picId;
        this.comment = comment;
        this.isComplete = isComplete;
        this.createStaff = createStaff;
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

    public String getFlio() {
        return flio;
    }

    public void setFlio(String flio) {
        this.flio = flio;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public float getArrivalCargoWeight() {
        return arrivalCargoWeight;
    }

    public void setArrivalCargoWeight(float arrivalCargoWeight) {
        this.arrivalCargoWeight = arrivalCargoWeight;
    }

    public float getArrivalBagWeight() {
        return arrivalBagWeight;
    }

    public void setArrivalBagWeight(float arrivalBagWeight) {
        this.arrivalBagWeight = arrivalBagWeight;
    }

    public float getArrivalMailWeight() {
        return arrivalMailWeight;
    }

    public void setArrivalMailWeight(float arrivalMailWeight) {
        this.arrivalMailWeight = arrivalMailWeight;
    }

    public int getArrivalCargoCount() {
        return arrivalCargoCount;
    }

    public void setArrivalCargoCount(int arrivalCargoCount) {
        this.arrivalCargoCount = arrivalCargoCount;
    }

    public int getArrivalBagBoardCount() {
        return arrivalBagBoardCount;
    }

    public void setArrivalBagBoardCount(int arrivalBagBoardCount) {
        this.arrivalBagBoardCount = arrivalBagBoardCount;
    }

    public float getDepartCargoWeight() {
        return departCargoWeight;
    }

    public void setDepartCargoWeight(float departCargoWeight) {
        this.departCargoWeight = departCargoWeight;
    }

    public float getDepartMailWeight() {
        return departMailWeight;
    }

    public void setDepartMailWeight(float departMailWeight) {
        this.departMailWeight = departMailWeight;
    }

    public float getDepartBagWeight() {
        return departBagWeight;
    }

    public void setDepartBagWeight(float departBagWeight) {
        this.departBagWeight = departBagWeight;
    }

    public float getDepartPullCargoWeight() {
        return departPullCargoWeight;
    }

    public void setDepartPullCargoWeight(float departPullCargoWeight) {
        this.departPullCargoWeight = departPullCargoWeight;
    }

    public int getDepartCargoBoardCount() {
        return departCargoBoardCount;
    }

    public void setDepartCargoBoardCount(int departCargoBoardCount) {
        this.departCargoBoardCount = departCargoBoardCount;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Read side of isComplete; the write side is setComplete.
     */
    public boolean isIsComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getCreateStaff() {
        return createStaff;
    }

    public void setCreateStaff(String createStaff) {
        this.createStaff = createStaff;
    }

    /**
     * Read side of isTemporary; the write side is setTemporary.
     */
    public boolean isIsTemporary() {
        return isTemporary;
    }

    /**
     * The parameter is named temporary, so the bare field name on the left is unambiguous without
     * this.
     */
    public void setTemporary(boolean temporary) {
        isTemporary = temporary;
    }
}

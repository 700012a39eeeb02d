/*
 * Holds one record made of an int id, a taskId and further string keys, a handover time string, an
 * int boardCount, and three completion-related values: the String field complete and the boolean
 * flags isComplete and isTemporary. The constructor sets all fifteen fields in one call. After
 * that, each field is read or replaced alone through its getter and setter, and nothing keeps the
 * String complete and the boolean isComplete in step.
 */
package com.example.wholeprocess.beanHttp.beanFlightTask;

public class HandOverTaskDbModel {

    /**
     * id : 0
     * taskId : string
     * t : string
     * flt : string
     * flid : string
     * flightDate : string
     * fsdtd : string
     * stand : string
     * handoverTime : string
     * boardCount : 0
     * picId : string
     * staff : string
     * complete : string
     */

    private int id;
    private String taskId;
    private String t;
    private String flt;
    private String flid;
    private String flightDate;
    private String fsdtd;
    private String stand;
    private String handoverTime;
    /**
     * A primitive int, so it can never be null. It holds whatever the constructor or setBoardCount
     * stores, negative values included.
     */
    private int boardCount;
    private String picId;
    private String staff;
    /**
     * A free-form string, separate from the boolean isComplete below. Setting one never changes
     * the other.
     */
    private String complete;

    private boolean isComplete;
    private boolean isTemporary;

    /**
     * The parameter handOverTimeP fills the field handoverTime. The String completeP comes just
     * before the boolean isCompleteP, and the two are stored in separate fields.
     */
    public HandOverTaskDbModel(int idP, String taskIdP, String tP, String fltP, String flidP
            , String flightDateP, String fsdtdP, String standP, String handOverTimeP
            , int boardCountP, String picIdP, String staffP, String completeP, boolean isCompleteP
            , boolean isTemporaryP) {
        id = idP;
        taskId = taskIdP;
        t = tP;
        flt = fltP;
        flid = flidP;
        flightDate = flightDateP;
        fsdtd = fsdtdP;
        stand = standP;
        handoverTime = handOverTimeP;
        boardCount = boardCountP;
        picId = picIdP;
        staff = staffP;
        complete = completeP;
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

    public String getHandoverTime() {
        return handoverTime;
    }

    public void setHandoverTime(String handoverTime) {
        this.handoverTime = handoverTime;
    }

    public int getBoardCount() {
        return boardCount;
    }

    public void setBoardCount(int boardCount) {
        this.boardCount = boardCount;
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

    /**
     * Returns the String field complete, not the boolean flag read by isIsComplete.
     */
    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public boolean isIsComplete() {
        return isComplete;
    }

    /**
     * The parameter complete shadows the String field of the same name, so this line reads the
     * boolean argument and sets isComplete. The String field complete is left as it was.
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

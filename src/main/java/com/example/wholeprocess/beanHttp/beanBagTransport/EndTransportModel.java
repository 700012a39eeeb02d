/*
 * Carries a list of task ids with one vehicle, staff, a force flag and a hand-over type, so a
 * single request covers several tasks. The constructor turns a missing flag into true, and the
 * nested enum limits the hand-over type to three constants.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

import java.util.List;

public class EndTransportModel {
    private List<String> taskId;
    private String vehicle;
    private String staff;
    private Boolean isForce;
    private HandOverType handOver;

    public EndTransportModel(List<String> taskId, String vehicle, String staff, Boolean isForce, HandOverType handOver) {
        this.taskId = taskId;
        this.vehicle = vehicle;
        this.staff = staff;
        // Only null is replaced, by true. An explicit true or false is kept, and setIsForce can
        // still store null later.
        if (isForce == null) {
            this.isForce = true;
        } else {
            this.isForce = isForce;
        }
        // The hand-over type gets no default, so passing null here leaves getHandOver returning
        // null.
        this.handOver = handOver;
    }

    public List<String> getTaskId() {
        return taskId;
    }

    public void setTaskId(List<String> taskId) {
        this.taskId = taskId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public Boolean getIsForce() {
        return isForce;
    }

    public void setIsForce(Boolean force) {
        isForce = force;
    }

    /**
     * EndTransportModel.HandOverType is the same nested enum as the field's HandOverType; the
     * qualified name changes nothing.
     */
    public EndTransportModel.HandOverType getHandOver() {
        return handOver;
    }

    public void setHandOver(EndTransportModel.HandOverType handOver) {
        this.handOver = handOver;
    }
    /**
     * The constant names are non-ASCII identifiers, and name() and the default toString return
     * them as written, so converting this enum to text produces those characters. Adding or
     * reordering constants shifts their ordinal() values.
     */
    public enum HandOverType {
        普通交接,
        无人交接,
        延误,
    }
}

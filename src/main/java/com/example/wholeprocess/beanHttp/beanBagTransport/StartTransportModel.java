/*
 * Carries a list of task ids with one vehicle, staff and force flag, so a single request can start
 * several tasks at once.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

import java.util.List;

public class StartTransportModel {
    private List<String> taskId;
    private String vehicle;
    private String staff;
    private Boolean isForce;

    public StartTransportModel(List<String> taskId, String vehicle, String staff, Boolean isForce) {
        this.taskId = taskId;
        this.vehicle = vehicle;
        this.staff = staff;
        // The flag is stored exactly as passed, with no default, so a null argument makes getForce
        // return null. Unboxing that null to a boolean throws NullPointerException.
        this.isForce = isForce;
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

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

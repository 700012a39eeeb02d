/*
 * Carries a task id, vehicle, staff and a force flag for one transport task. The constructor
 * defaults the flag when the caller leaves it out.
 */
package com.example.wholeprocess.beanHttp.beanArrivalBagTransport;

public class EndTransportModel {
    private String taskId;
    private String vehicle;
    private String staff;
    private Boolean isForce;

    public EndTransportModel(String taskId, String vehicle, String staff, Boolean isForce) {
        this.taskId = taskId;
        this.vehicle = vehicle;
        this.staff = staff;
        // A null flag becomes true, so new EndTransportModel("T1", "V1", "S1", null).getForce()
        // returns true, and only an explicit false turns it off. setForce applies no such default
        // and can store null later.
        if (isForce == null) {
            this.isForce = true;
        } else {
            this.isForce = isForce;
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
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

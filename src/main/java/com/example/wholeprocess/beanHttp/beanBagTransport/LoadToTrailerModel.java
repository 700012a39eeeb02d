/*
 * Carries four strings (task id, vehicle, staff and source code) as one unit. The constructor sets
 * all of them together, the setters can replace each one, and none is validated.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

public class LoadToTrailerModel {
    private String taskId;
    private String vehicle;
    private String staff;
    private String sourceCode;

    /**
     * All parameters are Strings, so the compiler cannot catch arguments in the wrong order. The
     * order is taskId, vehicle, staff, sourceCode.
     */
    public LoadToTrailerModel(String taskId, String vehicle, String staff, String sourceCode) {
        this.taskId = taskId;
        this.vehicle = vehicle;
        this.staff = staff;
        this.sourceCode = sourceCode;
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

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }
}

/*
 * Pairs a task id with a staff string for one request. The constructor sets both and the setters
 * can replace them, with no checks on either value.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

public class CancelLoadToTrailerModel {
    private String taskId;
    private String staff;

    public CancelLoadToTrailerModel(String taskId, String staff) {
        this.taskId = taskId;
        this.staff = staff;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

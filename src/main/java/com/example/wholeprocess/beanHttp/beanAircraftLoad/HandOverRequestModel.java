/*
 * Request body for a handover, carrying a task id, a unique code and a staff string; the
 * constructor sets all three and each can be replaced through its setter.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

public class HandOverRequestModel {
    /**
     * All three parameters are Strings, so passing taskId and uniqueCode in swapped order still
     * compiles; callers must keep this order.
     */
    public HandOverRequestModel(String taskId, String uniqueCode, String staff) {
        this.taskId = taskId;
        this.uniqueCode = uniqueCode;
        this.staff = staff;
    }

    private String taskId;
    private String uniqueCode;
    private String staff;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

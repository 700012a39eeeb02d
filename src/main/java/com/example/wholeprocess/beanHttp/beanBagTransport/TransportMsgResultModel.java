/*
 * Read-only record of seven string fields: task id and type, a unique code, the flight with its
 * date, fsdtd and dest. There is no constructor or setter, so each getter returns null until the
 * fields are filled from outside this class.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

/**
 * 车辆上正在运输的任务
 */
public class TransportMsgResultModel {
    private String taskId;
    private String uniqueCode;
    private String taskType;
    private String flight;
    private String flightDate;
    private String fsdtd;
    private String dest;

    public String getTaskId() {
        return taskId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getFlight() {
        return flight;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public String getDest() {
        return dest;
    }
}

/*
 * Read-only return-bag task keyed by an int id, with flt, flight date, fsdtd, stand, four times
 * (send, receive, begin, end) and loc. The times are plain strings, so ordering or comparing them
 * requires parsing. An unset id reads 0, while every string reads null.
 */
package com.example.wholeprocess.beanHttp.beanReturnBag;

/**
 * 退运任务记录（ReturnBag/GetReturnBagTaskMsg）
 */
public class ReturnBagDbModel {
    private int id;
    private String flt;
    private String flightDate;
    private String fsdtd;
    private String stand;
    private String sendTime;
    private String recvTime;
    private String beginTime;
    private String endTime;
    private String loc;

    public int getId() {
        return id;
    }

    public String getFlt() {
        return flt;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public String getStand() {
        return stand;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLoc() {
        return loc;
    }
}

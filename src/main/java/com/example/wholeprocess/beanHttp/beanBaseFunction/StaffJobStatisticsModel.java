/*
 * Read-only set of six daily counters: flights, reconfirms, extra bags, aircraft loads, aircraft
 * unloads and takes. Each is a primitive int, so an unassigned counter reads 0 rather than null,
 * and a missing value cannot be told apart from a real zero.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 员工当日作业统计（api/Staff/GetStaffDailyScanStatistics）
 */
public class StaffJobStatisticsModel {
    private int flightCount;
    private int reconfirmCount;
    private int extraCount;
    private int aircraftLoadCount;
    private int aircraftUnloadCount;
    private int takeCount;

    public int getFlightCount() {
        return flightCount;
    }

    public int getReconfirmCount() {
        return reconfirmCount;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public int getAircraftLoadCount() {
        return aircraftLoadCount;
    }

    public int getAircraftUnloadCount() {
        return aircraftUnloadCount;
    }

    public int getTakeCount() {
        return takeCount;
    }
}

/*
 * Groups loading tasks under one flight: flight, flight date, fsdtd and stand strings, a handover
 * count, and the list of sub-task models for that flight. The list is stored by reference and
 * returned as-is by getTaskData, so callers share it and can modify it.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

import java.util.List;

public class AircraftLoadTaskDataGroupByFlightModel {
    private String flight;
    private String flightDate;
    private String fsdtd;
    private String stand;
    /**
     * Boxed Integer, so it can be null; code that unboxes it, for example by adding it to an int,
     * throws NullPointerException in that case.
     */
    private Integer bagHandOverCount;
    private List<AircraftLoadTaskDataGroupByFlightSubTaskModel> taskData;

    /**
     * Takes the sub-task list without copying it; an empty list gives a flight with no tasks, and
     * a null list is stored as null.
     */
    public AircraftLoadTaskDataGroupByFlightModel(String flight, String flightDate, String fsdtd,
                                                  String stand, Integer bagHandOverCount,
                                                  List<AircraftLoadTaskDataGroupByFlightSubTaskModel> taskData) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.stand = stand;
        this.bagHandOverCount = bagHandOverCount;
        this.taskData = taskData;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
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

    public Integer getBagHandOverCount() {
        return bagHandOverCount;
    }

    public void setBagHandOverCount(Integer bagHandOverCount) {
        this.bagHandOverCount = bagHandOverCount;
    }

    public List<AircraftLoadTaskDataGroupByFlightSubTaskModel> getTaskData() {
        return taskData;
    }

    public void setTaskData(List<AircraftLoadTaskDataGroupByFlightSubTaskModel> taskData) {
        this.taskData = taskData;
    }
}

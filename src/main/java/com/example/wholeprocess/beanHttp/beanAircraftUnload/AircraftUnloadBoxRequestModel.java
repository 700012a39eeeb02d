/*
 * Holds the five strings of an unload-box request: a box tag, flight, flight date, staff and
 * board. The constructor sets every field, and each one can be changed through its setter. Values
 * pass through unchanged with no checks.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

public class AircraftUnloadBoxRequestModel {

    /**
     * boxTag : string
     * flight : string
     * flightDate : string
     * staff : string
     * board : string
     */

    private String boxTag;
    private String flight;
    private String flightDate;
    private String staff;
    private String board;

    /**
     * Arguments follow the field order, with boxTag first. All five are plain strings, so swapping
     * two of them at a call site still compiles.
     */
    public AircraftUnloadBoxRequestModel(String boxTag, String flight, String flightDate, String staff, String board) {
        this.boxTag = boxTag;
        this.flight = flight;
        this.flightDate = flightDate;
        this.staff = staff;
        this.board = board;
    }

    public String getBoxTag() {
        return boxTag;
    }

    public void setBoxTag(String boxTag) {
        this.boxTag = boxTag;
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

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }
}

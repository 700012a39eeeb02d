/*
 * Holds five strings: flight, flight date, board, dest and staff. The constructor sets them all in
 * field order, and each has a getter and a setter, with no checks on any value.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

public class RequireToTransportAircraftUnloadBagModel {
    /**
     * flight : string
     * flightDate : string
     * board : string
     * dest : string
     * staff : string
     */
    private String flight;
    private String flightDate;
    private String board;
    private String dest;
    private String staff;

    /**
     * Every parameter is a String, so the compiler cannot catch two arguments given in the wrong
     * order. Here board comes before dest, while in the unload bag and box request models board is
     * the last argument.
     */
    public RequireToTransportAircraftUnloadBagModel(String flight, String flightDate, String board, String dest, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.board = board;
        this.dest = dest;
        this.staff = staff;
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

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

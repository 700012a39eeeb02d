/*
 * Summarises one flight: its id, flight and fsdtd text together with two totals, boardCount and
 * scanCount. Unlike the other row classes it declares no column-name constants and names its
 * counts in camelCase, so any mapping from query columns to these fields is done by the caller.
 */
package com.example.wholeprocess.offlineLoad.model;

public class EntireList {
    private int flight_id;
    private String flight;
    private String fsdtd;
    private int boardCount;
    private int scanCount;

    /**
     * Stores arguments as given; the two counts are not checked against each other or for
     * negatives.
     */
    public EntireList(int flight_id, String flight, String fsdtd, int boardCount, int scanCount) {
        this.flight_id = flight_id;
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.boardCount = boardCount;
        this.scanCount = scanCount;
    }

    public EntireList() {

    }

    public int getFlight_id() {
        return flight_id;
    }

    public void setFlight_id(int flight_id) {
        this.flight_id = flight_id;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public int getBoardCount() {
        return boardCount;
    }

    public void setBoardCount(int boardCount) {
        this.boardCount = boardCount;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }
}

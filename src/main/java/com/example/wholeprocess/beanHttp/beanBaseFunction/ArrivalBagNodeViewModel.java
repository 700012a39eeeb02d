/*
 * Carries one bag's record as a flat set of fields: an int id, flight and bag identifiers, and
 * four time strings for the unload, transport start, carousel and transfer steps. The single
 * eleven-argument constructor fills every field, and plain getters and setters expose them. There
 * are no checks or conversions, so each value is returned exactly as it was given.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class ArrivalBagNodeViewModel {

    /**
     * Primitive int, so unlike every other field here it can never hold null.
     */
    private int id;
    private String flight;
    private String bagCode;
    private String flio;
    private String flightDate;
    private String fsdtd;
    private String flid;
    /**
     * These four time fields are kept as strings, and nothing here parses or orders them, so their
     * format is whatever the caller supplied.
     */
    private String aircraftUnloadTime;
    private String transportStartTime;
    private String toCarouselTime;
    private String transferTime;

    /**
     * Arguments are positional and ten of them are strings, so swapping two strings still compiles
     * without error. Keep call sites in exactly this order: id, flight, bagCode, flio, flightDate,
     * fsdtd, flid, then the four times.
     */
    public ArrivalBagNodeViewModel(int id, String flight, String bagCode, String flio, String flightDate, String fsdtd, String flid, String aircraftUnloadTime, String transportStartTime, String toCarouselTime, String transferTime) {
        this.id = id;
        this.flight = flight;
        this.bagCode = bagCode;
        this.flio = flio;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.flid = flid;
        this.aircraftUnloadTime = aircraftUnloadTime;
        this.transportStartTime = transportStartTime;
        this.toCarouselTime = toCarouselTime;
        this.transferTime = transferTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlio() {
        return flio;
    }

    public void setFlio(String flio) {
        this.flio = flio;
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

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getAircraftUnloadTime() {
        return aircraftUnloadTime;
    }

    public void setAircraftUnloadTime(String aircraftUnloadTime) {
        this.aircraftUnloadTime = aircraftUnloadTime;
    }

    public String getTransportStartTime() {
        return transportStartTime;
    }

    public void setTransportStartTime(String transportStartTime) {
        this.transportStartTime = transportStartTime;
    }

    public String getToCarouselTime() {
        return toCarouselTime;
    }

    public void setToCarouselTime(String toCarouselTime) {
        this.toCarouselTime = toCarouselTime;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }
}

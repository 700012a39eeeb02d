/*
 * Mutable record pairing a flight string and an etd string with an integer id.
 */
package com.example.wholeprocess.bean;

public class Flight {

    private String flight;

    private String etd;

    public String getFlight() {
        return flight;
    }

    private int id;

    public int getId() {
        return id;
    }

    /**
     * Argument order is id, flight, etd, which differs from the field declaration order; callers
     * must pass id first.
     */
    public Flight(int id, String flight, String etd) {
        this.flight = flight;
        this.etd = etd;
        this.id = id;
    }

    public String getEtd() {
        return etd;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setId(int id) {
        this.id = id;
    }
}

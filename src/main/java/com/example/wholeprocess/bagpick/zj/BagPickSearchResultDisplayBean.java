/*
 * Holds the five strings that one search-result row displays, as read by BagPickNormalAdapter.
 * Each field stays null until its setter is called and is handed to setText unchanged.
 */
package com.example.wholeprocess.bagpick.zj;

public class BagPickSearchResultDisplayBean {
    private String baggageLabel;
    private String flight;
    /**
     * Read by the adapter into the row's ETD text view.
     */
    private String etd;
    private String passenger;
    private String destination;

    public String getBaggageLabel() {
        return baggageLabel;
    }

    public void setBaggageLabel(String baggageLabel) {
        this.baggageLabel = baggageLabel;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}

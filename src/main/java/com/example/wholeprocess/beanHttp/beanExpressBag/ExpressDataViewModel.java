/*
 * Holds one row of bag data for display. It has the current bag code, flight, flight date and
 * fsdtd, the matching new bag code, flight, flight date and fsdtd, and a status string. All nine
 * fields are strings, set together by the constructor and then read or replaced one at a time
 * through getters and setters that do no conversion or validation.
 */
package com.example.wholeprocess.beanHttp.beanExpressBag;

public class ExpressDataViewModel {

    /**
     * bagCode : string
     * flight : string
     * flightDate : string
     * fsdtd : string
     * newFlight : string
     * newBagCode : string
     * newFlightDate : string
     * newFsdtd : string
     * status : string
     */

    private String bagCode;
    private String flight;
    private String flightDate;
    private String fsdtd;
    private String newFlight;
    private String newBagCode;
    private String newFlightDate;
    private String newFsdtd;
    private String status;

    /**
     * The argument order does not mirror the old values. After fsdtdP comes newFlightP and only
     * then newBagCodeP, so a caller who lists the new values in the old order (bag code, flight,
     * date, fsdtd) puts the new bag code into newFlight. Every argument is stored as given, null
     * included.
     */
    public ExpressDataViewModel(String bagCodeP, String flightP, String flightDateP, String fsdtdP
            , String newFlightP, String newBagCodeP, String newFlightDateP, String newFsdtdP
            , String statusP) {
        bagCode = bagCodeP;
        flight = flightP;
        flightDate = flightDateP;
        fsdtd = fsdtdP;
        newFlight = newFlightP;
        newBagCode = newBagCodeP;
        newFlightDate = newFlightDateP;
        newFsdtd = newFsdtdP;
        status = statusP;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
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

    public String getNewFlight() {
        return newFlight;
    }

    public void setNewFlight(String newFlight) {
        this.newFlight = newFlight;
    }

    public String getNewBagCode() {
        return newBagCode;
    }

    public void setNewBagCode(String newBagCode) {
        this.newBagCode = newBagCode;
    }

    public String getNewFlightDate() {
        return newFlightDate;
    }

    public void setNewFlightDate(String newFlightDate) {
        this.newFlightDate = newFlightDate;
    }

    public String getNewFsdtd() {
        return newFsdtd;
    }

    public void setNewFsdtd(String newFsdtd) {
        this.newFsdtd = newFsdtd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

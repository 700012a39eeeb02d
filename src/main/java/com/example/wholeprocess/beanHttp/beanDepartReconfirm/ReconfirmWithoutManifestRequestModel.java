/*
 * Holds the four values of a reconfirm request (bag code, flight, flight date and a force flag) as
 * one mutable object. The constructor fills every field at once, and each getter or setter reads
 * or replaces a single field with no checks, so null or empty strings are stored as given.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class ReconfirmWithoutManifestRequestModel {


    /**
     * bagCode : string
     * flight : string
     * flightDate : string
     * isForce : true
     */

    private String bagCode;
    private String flight;
    private String flightDate;
    /**
     * A Boolean wrapper rather than a primitive boolean, so this flag can hold null as well as
     * true or false.
     */
    private Boolean isForce;

    public ReconfirmWithoutManifestRequestModel(String bagCodeP, String flightP, String flightDateP
            , Boolean isForceP) {
        bagCode = bagCodeP;
        flight = flightP;
        flightDate = flightDateP;
        isForce = isForceP;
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


    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

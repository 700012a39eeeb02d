/*
 * Holds the four keys of one cancel request, bag code, flight date, manifest code and flight, all
 * Strings set at construction and exposed through plain accessors.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class CancelReconfirmRequestModel {
    private String bagCode;
    private String flightDate;
    private String manifestCode;
    private String flight;

    /**
     * All four parameters are Strings taken in field order, so the compiler cannot flag swapped
     * arguments such as bagCode and manifestCode; none is checked for null or blank.
     */
    public CancelReconfirmRequestModel(String bagCode, String flightDate, String manifestCode, String flight) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.manifestCode = manifestCode;
        this.flight = flight;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }
}

/*
 * Pairs a list of bag codes with one flight date string. Both are set by the constructor and can
 * be replaced by setters.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

import java.util.List;

public class RecvTransferBagRequest {

    /**
     * bagCode : ["string"]
     * flightDate : string
     */
    private List<String> bagCode;
    private String flightDate;

    /**
     * Both values are stored as given. The list is held by reference, so it may be empty or null,
     * or be changed later by the caller.
     */
    public RecvTransferBagRequest(List<String> bagCode, String flightDate) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public List<String> getBagCode() {
        return bagCode;
    }

    public void setBagCode(List<String> bagCode) {
        this.bagCode = bagCode;
    }
}

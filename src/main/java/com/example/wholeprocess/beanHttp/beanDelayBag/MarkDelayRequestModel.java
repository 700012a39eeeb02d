/*
 * Write-only request that marks several bags at once, since bagCode is a list. Its constructor
 * takes flightDate before flight, the reverse of the aircraft-load and damage requests.
 */
package com.example.wholeprocess.beanHttp.beanDelayBag;

import java.util.List;

public class MarkDelayRequestModel {
    private List<String> bagCode;
    private String flightDate;
    private String flight;
    private String comment;
    private String staff;

    public MarkDelayRequestModel(List<String> bagCode, String flightDate, String flight, String comment, String staff) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.flight = flight;
        this.comment = comment;
        this.staff = staff;
    }
}

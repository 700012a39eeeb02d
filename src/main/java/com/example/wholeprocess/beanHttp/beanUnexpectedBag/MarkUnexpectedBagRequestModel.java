/*
 * Write-only request for one bag on a flight and date, with pictures, type, comment and staff. Its
 * constructor order of bagCode, flightDate, flight matches MarkDelayRequestModel, but bagCode here
 * is a single string rather than a list.
 */
package com.example.wholeprocess.beanHttp.beanUnexpectedBag;

import java.util.List;

public class MarkUnexpectedBagRequestModel {
    private String bagCode;
    private String flightDate;
    private String flight;
    private List<String> pic;
    private String type;
    private String comment;
    private String staff;

    public MarkUnexpectedBagRequestModel(String bagCode, String flightDate, String flight, List<String> pic, String type, String comment, String staff) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.flight = flight;
        this.pic = pic;
        this.type = type;
        this.comment = comment;
        this.staff = staff;
    }
}

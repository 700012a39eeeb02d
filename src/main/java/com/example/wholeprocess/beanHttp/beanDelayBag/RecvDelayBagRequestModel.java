/*
 * Request value holding several bag codes that share one flight date, comment and staff entry; the
 * constructor sets all four fields and each has a plain getter and setter.
 */
package com.example.wholeprocess.beanHttp.beanDelayBag;

import java.util.List;

public class RecvDelayBagRequestModel {
    /**
     * The list passed in is kept as the same reference, not copied, so later changes made by the
     * caller or through getBagCode show up here; null and empty lists are both accepted.
     */
    private List<String> bagCode;
    private String flightDate;
    private String comment;
    private String staff;

    public RecvDelayBagRequestModel(List<String> bagCode, String flightDate, String comment, String staff) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.comment = comment;
        this.staff = staff;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public List<String> getBagCode() {
        return bagCode;
    }

    public void setBagCode(List<String> bagCode) {
        this.bagCode = bagCode;
    }
}

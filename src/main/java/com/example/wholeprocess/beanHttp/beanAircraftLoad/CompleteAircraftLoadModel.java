/*
 * Write-only request that identifies a flight by number and date, together with the staff member.
 * All three values are set only in the constructor.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

/**
 * 结束装机
 */
public class CompleteAircraftLoadModel {
    private String flight;
    private String flightDate;
    private String staff;

    public CompleteAircraftLoadModel(String flight, String flightDate, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.staff = staff;
    }
}

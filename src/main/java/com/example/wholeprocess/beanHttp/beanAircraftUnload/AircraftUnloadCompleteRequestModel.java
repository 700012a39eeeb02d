/*
 * Write-only request with the same flight, flightDate and staff fields, in the same constructor
 * order, as CompleteAircraftLoadModel.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

/**
 * 结束卸机
 */
public class AircraftUnloadCompleteRequestModel {
    private String flight;
    private String flightDate;
    private String staff;

    public AircraftUnloadCompleteRequestModel(String flight, String flightDate, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.staff = staff;
    }
}

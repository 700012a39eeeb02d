/*
 * Write-only request that names an item by code and codeType within a flight and date, plus the
 * staff member. Its constructor takes flight first and code last, the reverse of
 * AircraftLoadNormalModel.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

/**
 * 取消装机
 */
public class CancelAircraftLoadModel {
    private String flight;
    private String flightDate;
    private String codeType;
    private String code;
    private String staff;

    public CancelAircraftLoadModel(String flight, String flightDate, String codeType, String code, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.codeType = codeType;
        this.code = code;
        this.staff = staff;
    }
}

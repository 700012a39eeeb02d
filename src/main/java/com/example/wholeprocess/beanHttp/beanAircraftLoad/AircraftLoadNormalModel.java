/*
 * Write-only request body. The constructor fixes the code, its codeType, the flight, its date and
 * the staff member, and the class has no getters or setters to read or change them afterwards.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

/**
 * 手动整体装机（板箱/舱单/行李号）
 */
public class AircraftLoadNormalModel {
    private String code;
    private String codeType;
    private String flight;
    private String flightDate;
    private String staff;

    public AircraftLoadNormalModel(String code, String codeType, String flight, String flightDate, String staff) {
        this.code = code;
        this.codeType = codeType;
        this.flight = flight;
        this.flightDate = flightDate;
        this.staff = staff;
    }
}

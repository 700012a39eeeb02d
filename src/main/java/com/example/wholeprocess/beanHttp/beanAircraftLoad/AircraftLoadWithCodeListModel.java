/*
 * Same shape as AircraftLoadAutoModel plus a boolean belt-scan flag: a list of bag scans, a
 * flight, a flight date, the flag and a staff string. The scan list is held by reference, not
 * copied.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

import java.util.List;

public class AircraftLoadWithCodeListModel {
    private List<BagScanModel> scanData;
    private String flight;
    private String flightDate;
    /**
     * Primitive boolean, so unlike the boxed isForce in AircraftLoadTaskDbModel it can never be
     * null.
     */
    private boolean isBeltScan;
    private String staff;

    public AircraftLoadWithCodeListModel(List<BagScanModel> scanData, String flight, String flightDate, boolean isBeltScan, String staff) {
        this.scanData = scanData;
        this.flight = flight;
        this.flightDate = flightDate;
        this.isBeltScan = isBeltScan;
        this.staff = staff;
    }

    public List<BagScanModel> getScanData() {
        return scanData;
    }

    public void setScanData(List<BagScanModel> scanData) {
        this.scanData = scanData;
    }

    /**
     * The getter is isBeltScan but the setter is setIsBeltScan. java.beans.Introspector therefore
     * reports them as two different properties: beltScan, which is read-only, and isBeltScan,
     * which is write-only.
     */
    public boolean isBeltScan() {
        return isBeltScan;
    }

    public void setIsBeltScan(boolean isBeltScan) {
        this.isBeltScan = isBeltScan;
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

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

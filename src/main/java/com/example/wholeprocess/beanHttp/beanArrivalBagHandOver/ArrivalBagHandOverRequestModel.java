/*
 * Holds one hand-over request: a list of scanned bags plus the flight, flight date, carousel and
 * staff strings that go with them. The constructor fills every field and each setter can replace
 * one. Nothing is validated or converted, so values pass through exactly as given, nulls included.
 */
package com.example.wholeprocess.beanHttp.beanArrivalBagHandOver;

import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;

import java.util.List;

public class ArrivalBagHandOverRequestModel {
    /**
     * The constructor stores the caller's list reference without copying it, so later changes to
     * that list show up here and in getBagScanList.
     */
    private List<BagScanModel> bagScanList;
    private String flight;
    private String flightDate;
    private String carousel;
    private String staff;

    public ArrivalBagHandOverRequestModel(List<BagScanModel> bagScanList, String flight, String flightDate, String carousel, String staff) {
        this.bagScanList = bagScanList;
        this.flight = flight;
        this.flightDate = flightDate;
        this.carousel = carousel;
        this.staff = staff;
    }

    public List<BagScanModel> getBagScanList() {
        return bagScanList;
    }

    public void setBagScanList(List<BagScanModel> bagScanList) {
        this.bagScanList = bagScanList;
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

    public String getCarousel() {
        return carousel;
    }

    public void setCarousel(String carousel) {
        this.carousel = carousel;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

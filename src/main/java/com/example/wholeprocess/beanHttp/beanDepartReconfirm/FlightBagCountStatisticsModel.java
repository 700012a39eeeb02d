/*
 * Per-flight count summary: a flight, its date and its planned time as Strings, plus six nullable
 * Integer counts, all supplied at once to the constructor and then read or replaced through plain
 * accessors. No count is derived here; each is stored exactly as passed, so nothing in this class
 * keeps the counts consistent with one another.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class FlightBagCountStatisticsModel {
    private  String flight;
    private  String flightDate;
    /**
     * Planned time is text, and no format is enforced.
     */
    private  String flightPlanTime;
    /**
     * Every count is a boxed Integer and may be null, which is not the same as zero; arithmetic on
     * a count unboxes it and throws NullPointerException when it is null.
     */
    private Integer manifestCount;
    private Integer bagCount;
    private Integer bagCountWithForce; // 强制重新确认数量

    private  Integer reconfirmCount;
    private  Integer aircraftLoadCount;
    private  Integer vipCount;

    /**
     * Nine parameters in field order, the last six of them Integers in a row (manifestCount,
     * bagCount, bagCountWithForce, reconfirmCount, aircraftLoadCount, vipCount), so swapping two
     * counts compiles silently and stores the wrong numbers.
     */
    public FlightBagCountStatisticsModel(String flight, String flightDate, String flightPlanTime, Integer manifestCount, Integer bagCount, Integer bagCountWithForce, Integer reconfirmCount, Integer aircraftLoadCount, Integer vipCount) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.flightPlanTime = flightPlanTime;
        this.manifestCount = manifestCount;
        this.bagCount = bagCount;
        this.bagCountWithForce = bagCountWithForce;
        this.reconfirmCount = reconfirmCount;
        this.aircraftLoadCount = aircraftLoadCount;
        this.vipCount = vipCount;
    }

    public Integer getBagCountWithForce() {
        return bagCountWithForce;
    }

    public void setBagCountWithForce(Integer bagCountWithForce) {
        this.bagCountWithForce = bagCountWithForce;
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

    public String getFlightPlanTime() {
        return flightPlanTime;
    }

    public void setFlightPlanTime(String flightPlanTime) {
        this.flightPlanTime = flightPlanTime;
    }

    public Integer getManifestCount() {
        return manifestCount;
    }

    public void setManifestCount(Integer manifestCount) {
        this.manifestCount = manifestCount;
    }

    public Integer getBagCount() {
        return bagCount;
    }

    public void setBagCount(Integer bagCount) {
        this.bagCount = bagCount;
    }

    public Integer getReconfirmCount() {
        return reconfirmCount;
    }

    public void setReconfirmCount(Integer reconfirmCount) {
        this.reconfirmCount = reconfirmCount;
    }

    public Integer getAircraftLoadCount() {
        return aircraftLoadCount;
    }

    public void setAircraftLoadCount(Integer aircraftLoadCount) {
        this.aircraftLoadCount = aircraftLoadCount;
    }

    public Integer getVipCount() {
        return vipCount;
    }

    public void setVipCount(Integer vipCount) {
        this.vipCount = vipCount;
    }
}

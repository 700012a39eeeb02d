/*
 * Carries one bag row: an int id, flight and bag identifiers, a transfer flag, and the check-in,
 * security check, sort complete, reconfirm, transport start and aircraftLoadNode values as
 * strings. It has the same time fields as BagNodeViewModel, plus id, flio and isTransfer. The
 * single fourteen-argument constructor fills every field, and the getters and setters pass values
 * through untouched. No ordering or format of the times is enforced.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class DepartBagNodeViewModel {

    /**
     * The primitive int id and boolean isTransfer can never be null, unlike the string fields.
     */
    private int id;
    private String flight;
    private String bagCode;
    private String flio;
    private String flightDate;
    private String fsdtd;
    private String flid;
    /**
     * Because the field name itself starts with is, its accessors are isIsTransfer and
     * setIsTransfer. Under the JavaBeans naming rule the is prefix is stripped from isIsTransfer,
     * which gives a property named isTransfer.
     */
    private boolean isTransfer;
    private String checkInNodeTime;
    private String securityCheckNodeTime;
    private String sortCompleteNodeTime;
    private String reconfirmNodeTime;
    /**
     * transportStarTime keeps this spelling in its getter and setter too, so the derived bean
     * property is transportStarTime.
     */
    private String transportStarTime;
    private String aircraftLoadNode;

    /**
     * Fourteen positional arguments in field order, twelve of them strings. A swapped pair of
     * strings compiles without warning, so call sites must keep exactly this order.
     */
    public DepartBagNodeViewModel(int id, String flight, String bagCode, String flio, String flightDate, String fsdtd, String flid, boolean isTransfer, String checkInNodeTime, String securityCheckNodeTime, String sortCompleteNodeTime, String reconfirmNodeTime, String transportStarTime, String aircraftLoadNode) {
        this.id = id;
        this.flight = flight;
        this.bagCode = bagCode;
        this.flio = flio;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.flid = flid;
        this.isTransfer = isTransfer;
        this.checkInNodeTime = checkInNodeTime;
        this.securityCheckNodeTime = securityCheckNodeTime;
        this.sortCompleteNodeTime = sortCompleteNodeTime;
        this.reconfirmNodeTime = reconfirmNodeTime;
        this.transportStarTime = transportStarTime;
        this.aircraftLoadNode = aircraftLoadNode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlio() {
        return flio;
    }

    public void setFlio(String flio) {
        this.flio = flio;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public boolean isIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(boolean isTransfer) {
        this.isTransfer = isTransfer;
    }

    public String getCheckInNodeTime() {
        return checkInNodeTime;
    }

    public void setCheckInNodeTime(String checkInNodeTime) {
        this.checkInNodeTime = checkInNodeTime;
    }

    public String getSecurityCheckNodeTime() {
        return securityCheckNodeTime;
    }

    public void setSecurityCheckNodeTime(String securityCheckNodeTime) {
        this.securityCheckNodeTime = securityCheckNodeTime;
    }

    public String getSortCompleteNodeTime() {
        return sortCompleteNodeTime;
    }

    public void setSortCompleteNodeTime(String sortCompleteNodeTime) {
        this.sortCompleteNodeTime = sortCompleteNodeTime;
    }

    public String getReconfirmNodeTime() {
        return reconfirmNodeTime;
    }

    public void setReconfirmNodeTime(String reconfirmNodeTime) {
        this.reconfirmNodeTime = reconfirmNodeTime;
    }

    public String getTransportStarTime() {
        return transportStarTime;
    }

    public void setTransportStarTime(String transportStarTime) {
        this.transportStarTime = transportStarTime;
    }

    public String getAircraftLoadNode() {
        return aircraftLoadNode;
    }

    public void setAircraftLoadNode(String aircraftLoadNode) {
        this.aircraftLoadNode = aircraftLoadNode;
    }
}

/*
 * Holds the values for marking one bag as taken: bag code, flight date, flight, a primitive force
 * flag, staff and a ticket string. The constructor sets all six, each can be replaced through its
 * setter, and toString lists every field in a single line.
 */
package com.example.wholeprocess.beanHttp.beanBagTake;

public class MarkBagTakeRequestModel {
    private String bagCode;
    private String flightDate;
    private String flight;
    /**
     * The flag is a primitive boolean, so callers must always supply true or false and it can
     * never read back as null.
     */
    private boolean isForce;
    private String staff;
    private String ticket;

    public MarkBagTakeRequestModel(String bagCode, String flightDate, String flight, boolean isForce, String staff, String ticket) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.flight = flight;
        this.isForce = isForce;
        this.staff = staff;
        this.ticket = ticket;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public boolean isIsForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the flag is printed bare. For example,
        // bagCode "B1" with isForce true yields bagCode='B1' and isForce=true, and a null string
        // field appears as 'null'.
        return "MarkBagTakeRequestModel{" +
                "bagCode='" + bagCode + '\'' +
                ", flightDate='" + flightDate + '\'' +
                ", flight='" + flight + '\'' +
                ", isForce=" + isForce +
                ", staff='" + staff + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}

/*
 * Mutable holder for one departure row: seat, flight, etd and status strings plus two integer
 * counts. The constructor sets all six fields at once, and each field has a plain getter and
 * setter. toString renders every field on one line. Nothing is validated or derived.
 */
package com.example.wholeprocess.bean;

public class DepartureData {

    private String seat;
    private String flight;
    private String etd;
    private String status;
    /**
     * Both counts are primitive ints, so they cannot be null; nothing here rejects negative
     * values.
     */
    private int caseNumber;
    private int bagNumber;

    /**
     * Stores the arguments as given, with no checks; any of the four strings may be null.
     */
    public DepartureData(String seat, String flight, String etd, String status,
                         int caseNumber, int bagNumber) {
        this.seat = seat;
        this.flight = flight;
        this.etd = etd;
        this.status = status;
        this.caseNumber = caseNumber;
        this.bagNumber = bagNumber;
    }

    public String getSeat() {
        return seat;
    }

    public String getFlight() {
        return flight;
    }

    public String getEtd() {
        return etd;
    }

    public String getStatus() {
        return status;
    }

    public int getCaseNumber() {
        return caseNumber;
    }

    public int getBagNumber() {
        return bagNumber;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCaseNumber(int caseNumber) {
        this.caseNumber = caseNumber;
    }

    public void setBagNumber(int bagNumber) {
        this.bagNumber = bagNumber;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and counts are printed bare. For example, seat
        // "3C", flight "A1", caseNumber 2 and bagNumber 5 give DepartureData{seat='3C',
        // flight='A1', ..., caseNumber=2, bagNumber=5}. A null string prints as 'null'.
        return "DepartureData{" +
                "seat='" + seat + '\'' +
                ", flight='" + flight + '\'' +
                ", etd='" + etd + '\'' +
                ", status='" + status + '\'' +
                ", caseNumber=" + caseNumber +
                ", bagNumber=" + bagNumber +
                '}';
    }
}

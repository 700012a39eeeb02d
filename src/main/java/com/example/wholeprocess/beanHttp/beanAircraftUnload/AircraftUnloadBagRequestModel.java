/*
 * Carries the data for one unload-bag request: a flight with its date, staff and board strings, a
 * belt-scan flag and a list of BagScanModel entries. The single constructor sets every field, and
 * the setters can replace any of them later. Nothing is checked or copied on the way in.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;

import java.util.List;

public class AircraftUnloadBagRequestModel {
    /**
     * flight : string
     * flightDate : string
     * isBeltScan: boolean
     * staff : string
     * board : string
     */
    private String flight;
    private String flightDate;
    private String staff;
    private String board;
    private boolean isBeltScan;
    /**
     * The list is kept by reference, so a caller that changes it after construction also changes
     * what this object holds. A null list is accepted as well.
     */
    private List<BagScanModel> bagScan;

    /**
     * Argument order differs from field order: bagScan and isBeltScan come third and fourth,
     * before staff and board.
     */
    public AircraftUnloadBagRequestModel(String flight, String flightDate, List<BagScanModel> bagScan, boolean isBeltScan, String staff, String board) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.isBeltScan = isBeltScan;
        this.staff = staff;
        this.board = board;
        this.bagScan = bagScan;
    }

    public void setIsBeltScan(boolean isBeltScan) {
        this.isBeltScan = isBeltScan;
    }

    public boolean getIsBeltScan() {
        return isBeltScan;
    }

    public List<BagScanModel> getBagScan() {
        return bagScan;
    }

    public void setBagScan(List<BagScanModel> bagScan) {
        this.bagScan = bagScan;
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

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }
}

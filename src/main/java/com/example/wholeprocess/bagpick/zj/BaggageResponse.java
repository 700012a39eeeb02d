/*
 * Plain holder for six baggage strings, each with a getter and setter; nothing is validated and
 * every field is null until set.
 */
package com.example.wholeprocess.bagpick.zj;

public class BaggageResponse {
    /**
     * Field names differ from those of BagPickSearchResultDisplayBean, and board has no
     * counterpart there, so moving values between the two means mapping each field by hand.
     */
    private String bagCode;
    private String flight;
    private String fsdtd;
    private String traveler;
    private String dest;
    private String board;

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }
}

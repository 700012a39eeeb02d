/*
 * Gathers the fields of a bag query into one mutable object: bag code, flight, date, stand,
 * traveler, destination, weight, chute list, manifest, board and operation. It can be built empty
 * and filled through setters, or filled all at once by the fourteen-argument constructor. Both
 * paths write the same fields, and no method checks or transforms them.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

public class BagBaseQueryModel {

    private String bagCode;
    private String flight;
    private String flightDate;
    private String fsdtd;
    private String stand;
    private String traveler;
    private String dest;
    private String flio;
    /**
     * Boxed Float rather than float, so weight may be null, and unboxing a null from getWeight
     * into a float throws NullPointerException.
     */
    private Float weight;
    /**
     * The list passed in is stored by reference, not copied. Later changes made by the caller, or
     * through the list returned by getChute, are therefore seen by this object too.
     */
    private List<String> chute;
    private String manifestCode;
    private String board;
    private String boardNo;
    private String operation;


    /**
     * The arguments are positional and follow the field order, and twelve of them are strings, so
     * a swapped pair of strings compiles without error.
     */
    public BagBaseQueryModel(String bagCode, String flight, String flightDate, String fsdtd, String stand, String traveler, String dest, String flio, Float weight, List<String> chute, String manifestCode, String board, String boardNo, String operation) {
        this.bagCode = bagCode;
        this.flight = flight;
        this.flightDate = flightDate;
        this.fsdtd = fsdtd;
        this.stand = stand;
        this.traveler = traveler;
        this.dest = dest;
        this.flio = flio;
        this.weight = weight;
        this.chute = chute;
        this.manifestCode = manifestCode;
        this.board = board;
        this.boardNo = boardNo;
        this.operation = operation;
    }

    /**
     * Leaves every field null, including weight and chute, until setters run, so callers reading
     * fields before that must handle null.
     */
    public BagBaseQueryModel() {
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(String boardNo) {
        this.boardNo = boardNo;
    }

    public List<String> getChute() {
        return chute;
    }

    public void setChute(List<String> chute) {
        this.chute = chute;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public String getFlio() {
        return flio;
    }

    public void setFlio(String flio) {
        this.flio = flio;
    }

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
}

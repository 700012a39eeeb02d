/*
 * Holds one pairing of a flight (flight_id, flight, fsdtd) with a board (board_id, board) and no
 * counts; BoardsOverview and BagPage carry these same five fields plus tallies. An instance is
 * built either with the five-argument constructor, whose order follows the constants, or with the
 * empty constructor and then setters.
 */
package com.example.wholeprocess.offlineLoad.model;

public class ModelFlightAndBoard {
    /**
     * Each string equals the name of the field it fills, so a column looked up by constant maps
     * directly onto one setter.
     */
    public static final String COLUMN_FLIGHT_ID="flight_id";
    public static final String COLUMN_FLIGHT="flight";
    public static final String COLUMN_FSDTD="fsdtd";
    public static final String COLUMN_BOARD_ID="board_id";
    public static final String COLUMN_BOARD="board";

    private int flight_id;
    private String flight;
    private String fsdtd;
    private int board_id;
    private String board;

    /**
     * Copies arguments as given, with no null or range checks.
     */
    public ModelFlightAndBoard(int flight_id, String flight, String fsdtd, int board_id, String board) {
        this.flight_id = flight_id;
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.board_id = board_id;
        this.board = board;
    }
    /**
     * Leaves both ids at 0 and all strings null.
     */
    public ModelFlightAndBoard() {

    }
    public int getFlight_id() {
        return flight_id;
    }

    public void setFlight_id(int flight_id) {
        this.flight_id = flight_id;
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

    public int getBoard_id() {
        return board_id;
    }

    public void setBoard_id(int board_id) {
        this.board_id = board_id;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }
}

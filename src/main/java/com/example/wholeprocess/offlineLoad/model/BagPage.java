/*
 * Holds one row that pairs a flight (flight_id, flight, fsdtd) with one of its boards (board_id,
 * board) and adds two tallies, scan_count and reconfirm_count. Each COLUMN_ constant spells
 * exactly its field's name, so code reading a result by column name can hand every value to the
 * matching setter, or pass all seven to the constructor in the same order as the constants.
 */
package com.example.wholeprocess.offlineLoad.model;

public class BagPage {
    /**
     * Each string must stay equal to the field it fills; renaming one side alone breaks any lookup
     * that uses the constant.
     */
    public static final String COLUMN_FLIGHT_ID="flight_id";
    public static final String COLUMN_FLIGHT="flight";
    public static final String COLUMN_FSDTD="fsdtd";
    public static final String COLUMN_BOARD_ID="board_id";
    public static final String COLUMN_BOARD="board";
    public static final String COLUMN_SCAN_COUNT="scan_count";
    public static final String COLUMN_RECONFIRM_COUNT="reconfirm_count";

    private int flight_id;
    private String flight;
    private String fsdtd;
    private int board_id;
    private String board;
    private int scan_count;
    private int reconfirm_count;

    /**
     * Arguments are stored as given with no checks, so null strings or negative counts pass
     * through unchanged.
     */
    public BagPage(int flight_id, String flight, String fsdtd, int board_id, String board, int scan_count, int reconfirm_count) {
        this.flight_id = flight_id;
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.board_id = board_id;
        this.board = board;
        this.scan_count = scan_count;
        this.reconfirm_count = reconfirm_count;
    }
    /**
     * Leaves the ints at 0 and the strings null until setters run.
     */
    public BagPage() {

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

    public int getScan_count() {
        return scan_count;
    }

    public void setScan_count(int scan_count) {
        this.scan_count = scan_count;
    }

    public int getReconfirm_count() {
        return reconfirm_count;
    }

    public void setReconfirm_count(int reconfirm_count) {
        this.reconfirm_count = reconfirm_count;
    }
}

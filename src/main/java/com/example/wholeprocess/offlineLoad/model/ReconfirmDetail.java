/*
 * Joins one reconfirm entry with its flight and board: flight_id, flight and fsdtd, board_id and
 * board, then reconfirm_id, bagcode, time t, staff and the upload flag. The ten COLUMN_ constants
 * name these values, and the ten-argument constructor takes them in that same order. reconfirm_id
 * sits beside flight_id and board_id as a third, separately named id, so all three can share one
 * row.
 */
package com.example.wholeprocess.offlineLoad.model;

public class ReconfirmDetail {
    /**
     * Each string matches its field's name; COLUMN_UPLOAD pairs with the upload field declared
     * after the constructors.
     */
    public static final String COLUMN_FLIGHT_ID="flight_id";
    public static final String COLUMN_FLIGHT="flight";
    public static final String COLUMN_FSDTD="fsdtd";
    public static final String COLUMN_BOARD_ID="board_id";
    public static final String COLUMN_BOARD="board";
    public static final String COLUMN_RECONFIRM_ID="reconfirm_id";
    public static final String COLUMN_BAGCODE="bagcode";
    public static final String COLUMN_T="t";
    public static final String COLUMN_STAFF="staff";
    public static final String COLUMN_UPLOAD="upload";

    private int flight_id;
    private String flight;
    private String fsdtd;
    private int board_id;
    private String board;
    private int reconfirm_id;
    private String bagcode;
    private String t;
    private String staff;

    /**
     * upload arrives as a Boolean and is stored as is, so a null argument survives to getUpload.
     */
    public ReconfirmDetail(int flight_id, String flight, String fsdtd, int board_id, String board, int reconfirm_id, String bagcode, String t, String staff, Boolean upload) {
        this.flight_id = flight_id;
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.board_id = board_id;
        this.board = board;
        this.reconfirm_id = reconfirm_id;
        this.bagcode = bagcode;
        this.t = t;
        this.staff = staff;
        this.upload = upload;
    }
    /**
     * All ints start at 0 and every reference, upload included, at null.
     */
    public ReconfirmDetail() {

    }
    /**
     * Boxed rather than primitive, so it can hold null: unlike Reconfirm.isUpload, getUpload may
     * return null, and unboxing that into a boolean throws NullPointerException, so test for null
     * before using it in a condition.
     */
    private Boolean upload;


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

    public int getReconfirm_id() {
        return reconfirm_id;
    }

    public void setReconfirm_id(int reconfirm_id) {
        this.reconfirm_id = reconfirm_id;
    }

    public String getBagcode() {
        return bagcode;
    }

    public void setBagcode(String bagcode) {
        this.bagcode = bagcode;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    /**
     * Returns the stored Boolean, which is null after the empty constructor unless setUpload has
     * run.
     */
    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }
}

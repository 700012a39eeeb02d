/*
 * One offline reconfirm entry: flight, flight date, bag code, t, board, staff and nickName as
 * Strings, plus a primitive reconfirm_id, all set by the constructor. Plain accessors read or
 * replace each field, and toString prints every field.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class ReconfirmOfflineDataModel {
    private  String  flight;
    private  String flightDate;
    private  String bagCode;
    private  String t;
    private  String board;
    private  String staff;
    private String nickName;

    /**
     * Primitive int, so it is never null; an entry built without a real id must still carry some
     * number, such as 0.
     */
    private int reconfirm_id;

    /**
     * Seven String parameters come before the int, so the compiler cannot catch swapped Strings
     * such as staff and nickName.
     */
    public ReconfirmOfflineDataModel(String flight, String flightDate, String bagCode, String t, String board, String staff, String nickName, int reconfirm_id) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.bagCode = bagCode;
        this.t = t;
        this.board = board;
        this.staff = staff;
        this.nickName = nickName;
        this.reconfirm_id = reconfirm_id;
    }

    public int getReconfirm_id() {
        return reconfirm_id;
    }

    public void setReconfirm_id(int reconfirm_id) {
        this.reconfirm_id = reconfirm_id;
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

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Quotes every String field but not reconfirm_id, since it is an int; for example, flight
     * "A1", t null and reconfirm_id 7 print as ReconfirmOfflineDataModel{flight='A1', ...,
     * t='null', ..., reconfirm_id=7}.
     */
    @Override
    public String toString() {
        return "ReconfirmOfflineDataModel{" +
                "flight='" + flight + '\'' +
                ", flightDate='" + flightDate + '\'' +
                ", bagCode='" + bagCode + '\'' +
                ", t='" + t + '\'' +
                ", board='" + board + '\'' +
                ", staff='" + staff + '\'' +
                ", nickName='" + nickName + '\'' +
                ", reconfirm_id=" + reconfirm_id +
                '}';
    }
}

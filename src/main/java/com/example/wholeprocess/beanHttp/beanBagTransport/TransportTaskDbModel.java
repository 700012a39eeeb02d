/*
 * Holds one transport task record with an Integer id and eighteen String fields: uniqueCode, flt,
 * flid, dest, fsdtd, flightDate, chute, t, type, four time fields, board, boardNo, cftp, cfno and
 * ake. Times stay as text and are never parsed or compared here. The constructor fills all
 * nineteen fields in one call, and getters and setters expose each one individually.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

public class TransportTaskDbModel {
    /**
     * The id is a boxed Integer, so it can be null, and unboxing it to int then throws
     * NullPointerException.
     */
    private Integer id;
    private String uniqueCode;
    private String flt;
    private String flid;
    private String dest;
    private String fsdtd;
    private String flightDate;
    private String chute;
    private String t;
    private String type;
    /**
     * The four time fields are plain Strings with no format enforced. Comparing them as text
     * orders them correctly only when every value uses the same fixed-width layout.
     */
    private String requireTime;
    private String loadTime;
    private String transportStartTime;
    private String transportEndTime;
    /**
     * board and boardNo are separate fields, and the constructor takes board immediately before
     * boardNo.
     */
    private String board;
    private String boardNo;

    /**
     * These three are declared after boardNo, and the constructor takes them in that position, in
     * the order cftp, cfno, ake.
     */
    private String cftp;
    private String cfno;
    private String ake;

    /**
     * Eighteen of the nineteen parameters are Strings, so the compiler cannot detect swapped
     * arguments, and callers must follow the declaration order from uniqueCode through ake. For
     * example, passing loadTime where requireTime belongs compiles and stores each value in the
     * other's field.
     */
    public TransportTaskDbModel(Integer id, String uniqueCode, String flt, String flid, String dest, String fsdtd, String flightDate, String chute, String t, String type, String requireTime, String loadTime, String transportStartTime, String transportEndTime, String board, String boardNo, String cftp, String cfno, String ake) {
        this.id = id;
        this.uniqueCode = uniqueCode;
        this.flt = flt;
        this.flid = flid;
        this.dest = dest;
        this.fsdtd = fsdtd;
        this.flightDate = flightDate;
        this.chute = chute;
        this.t = t;
        this.type = type;
        this.requireTime = requireTime;
        this.loadTime = loadTime;
        this.transportStartTime = transportStartTime;
        this.transportEndTime = transportEndTime;
        this.board = board;
        this.boardNo = boardNo;
        this.cftp = cftp;
        this.cfno = cfno;
        this.ake = ake;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(String boardNo) {
        this.boardNo = boardNo;
    }

    public String getAke() {
        return ake;
    }

    public void setAke(String ake) {
        this.ake = ake;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getCftp() {
        return cftp;
    }

    public void setCftp(String cftp) {
        this.cftp = cftp;
    }

    public String getCfno() {
        return cfno;
    }

    public void setCfno(String cfno) {
        this.cfno = cfno;
    }

    /**
     * Returns the boxed id unchanged, so callers that need an int must check it for null first.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequireTime() {
        return requireTime;
    }

    public void setRequireTime(String requireTime) {
        this.requireTime = requireTime;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public String getTransportStartTime() {
        return transportStartTime;
    }

    public void setTransportStartTime(String transportStartTime) {
        this.transportStartTime = transportStartTime;
    }

    public String getTransportEndTime() {
        return transportEndTime;
    }

    public void setTransportEndTime(String transportEndTime) {
        this.transportEndTime = transportEndTime;
    }
}

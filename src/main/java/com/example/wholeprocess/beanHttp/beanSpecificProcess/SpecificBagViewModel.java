/*
 * Holds one bag's display row as thirteen strings: flight, destination, bag code, three time
 * values, chute, two locations, type, status, and the fields fsdtd and t. The constructor fills
 * every field at once, and each getter and setter pair reads or overwrites one field. There is no
 * validation, parsing or conversion, so values reach callers exactly as they were passed in, null
 * included.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class SpecificBagViewModel {
    private String flight;
    private String dest;
    private String fsdtd;
    private String bagCode;
    private String t;
    /**
     * The three times are kept as plain strings, so comparing or sorting them goes by characters
     * rather than by time value unless a caller parses them first.
     */
    private String sendTime;
    private String recvTime;
    private String placeTime;
    private String chute;
    private String recvLoc;
    private String placeLoc;
    private String type;
    private String status;

    /**
     * All thirteen parameters are Strings taken by position, so arguments given in the wrong order
     * still compile and land in the wrong fields; the order is flight, dest, fsdtd, bagCode, t,
     * the three times, chute, the two locations, type, then status.
     */
    public SpecificBagViewModel(String flight, String dest, String fsdtd, String bagCode, String t, String sendTime, String recvTime, String placeTime, String chute, String recvLoc, String placeLoc, String type, String status) {
        this.flight = flight;
        this.dest = dest;
        this.fsdtd = fsdtd;
        this.bagCode = bagCode;
        this.t = t;
        this.sendTime = sendTime;
        this.recvTime = recvTime;
        this.placeTime = placeTime;
        this.chute = chute;
        this.recvLoc = recvLoc;
        this.placeLoc = placeLoc;
        this.type = type;
        this.status = status;
    }

    /**
     * Getters hand back the stored reference directly, and since String is immutable a caller
     * cannot alter the field through it; only the matching setter changes it.
     */
    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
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

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getPlaceTime() {
        return placeTime;
    }

    public void setPlaceTime(String placeTime) {
        this.placeTime = placeTime;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getRecvLoc() {
        return recvLoc;
    }

    public void setRecvLoc(String recvLoc) {
        this.recvLoc = recvLoc;
    }

    public String getPlaceLoc() {
        return placeLoc;
    }

    public void setPlaceLoc(String placeLoc) {
        this.placeLoc = placeLoc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Mutable holder for one manually added manifest: flight, fsdtd, destination, stand, chute, cftp
 * and a count are all set together by the constructor, then read or replaced through plain
 * accessors with no validation.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class AddManifestManuallyModel {
    private String flight;
    private String fsdtd;
    private String dest;
    private String stand;
    private String chute;
    //货物类型
    private String cftp;
    /**
     * Boxed Integer, so unlike a primitive it can be null; unboxing a null count into an int
     * throws NullPointerException.
     */
    private Integer count;


    /**
     * Parameters follow field order with cftp and count last; six of them are Strings, so swapped
     * String arguments compile without complaint.
     */
    public AddManifestManuallyModel(String flight, String fsdtd, String dest, String stand, String chute
            ,String cftp,Integer count) {
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.dest = dest;
        this.stand = stand;
        this.chute = chute;
        this.cftp=cftp;
        this.count = count;
    }

    public String getCftp() {
        return cftp;
    }

    public void setCftp(String cftp) {
        this.cftp = cftp;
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

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}

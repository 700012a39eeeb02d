/*
 * Holds the start of an arrival baggage transport together with the bag and flight fields. It
 * produces a name, a location, a status, a date, a time and a detail text for display. The name
 * and status are chosen by the node code, the location and one detail line come from the vehicle,
 * and fsdtd is reformatted as a full date-time. The fields are filled by the eleven-argument
 * constructor or the setters and are read fresh by each display method.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class ArrivalBagTransportStartNodeModel {
    /**
     * node is the event code. JD08-1 maps to the transport-start labels, and other codes pass
     * through raw.
     */
    private String node;
    /**
     * t is the event timestamp, split by getNodeDate and getNodeTime.
     */
    private String t;
    private String staff;
    private int id;
    private String bagCode;
    private String flid;
    private String flightDate;
    private String flt;
    /**
     * fsdtd is printed in the detail only after formatting with yyyy-MM-dd HH:mm:ss.
     */
    private String fsdtd;
    private String sourceId;
    private String vehicle;

    /**
     * Returns the transport-start name for JD08-1 and otherwise returns node unchanged. node must
     * be non-null, because equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD08-1"))
            return "到港行李运输开始";
        else
            return node;
    }

    /**
     * vehicle is concatenated without a null check, so a null vehicle shows as the text null.
     */
    public String getNodeLoc(){
        return "到港车辆：" + vehicle;
    }

    /**
     * Uses the same JD08-1 test as getNodeName and returns the status text.
     */
    public String getNodeStatus(){
        if (node.equals("JD08-1"))
            return "到港运输开始";
        else
            return node;
    }

    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }

    /**
     * Appends flt, fsdtd, vehicle, sourceId and staff in that order, skipping nulls and putting a
     * newline only between lines. Example: flt null, vehicle V2 and staff S1 give 车辆：V2\n操作人：S1,
     * and the first line present takes no newline.
     */
    public String getNodeDetail(){
        String res = "";
        if (flt != null)
            res += "航班：" + flt;
        // The planned time goes through StringHelper.getTimeString before display, unlike the
        // other values, which are printed as stored.
        if (fsdtd != null){
            if (res.equals(""))
                res += "计飞：" + StringHelper.getTimeString(fsdtd, "yyyy-MM-dd HH:mm:ss");
            else
                res += "\n计飞：" + StringHelper.getTimeString(fsdtd, "yyyy-MM-dd HH:mm:ss");
        }
        if (vehicle != null){
            if (res.equals(""))
                res += "车辆：" + vehicle;
            else
                res += "\n车辆：" + vehicle;
        }
        if (sourceId != null){
            if (res.equals(""))
                res += "sourceId：" + sourceId;
            else
                res += "\nsourceId：" + sourceId;
        }
        if (staff != null){
            if (res.equals(""))
                res += "操作人：" + staff;
            else
                res += "\n操作人：" + staff;
        }
        return res;
    }

    /**
     * All eleven parameters are positional and most are Strings, so swapped arguments compile
     * silently. time is stored in t.
     */
    public ArrivalBagTransportStartNodeModel(String node, String time, String staff, int id, String bagCode, String flid, String flightDate, String flt, String fsdtd, String sourceId, String vehicle) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.id = id;
        this.bagCode = bagCode;
        this.flid = flid;
        this.flightDate = flightDate;
        this.flt = flt;
        this.fsdtd = fsdtd;
        this.sourceId = sourceId;
        this.vehicle = vehicle;
    }
    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getT() {
        return t;
    }

    public void setT(String time) {
        this.t = time;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}

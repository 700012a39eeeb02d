/*
 * Turns one oversize check-in receipt event record into the display strings of a node list item.
 * Name and status are fixed texts independent of node, date and time come from t, and the detail
 * text lists the non-null fields. All values are recomputed on each getter call.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class SpecificReceiveViewModel {
    private String node;
    private String t;
    private String staff;
    private String recvTime;
    private String flightChute;
    private String loc;
    private String bagType;

    /**
     * Works even when node is null, because node is never read here.
     */
    public String getNodeName(){
        return "超大值机岛接收节点";
    }
    public String getNodeStatus(){
        return "超大接收";
    }
    /**
     * Uses t, not recvTime; recvTime is shown separately in the detail text.
     */
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Order is receive time, flight chute, receiving location, bag type, operator; null fields are
     * skipped, and a newline is placed only between lines, never at the start. Example: recvTime
     * "08:00", bagType "X", the rest null gives "接收时间：08:00\n行李类型：X"; all null gives an empty
     * string.
     */
    public String getNodeDetail(){
        String result = "";
        if(recvTime!=null)
            result += "接收时间：" + recvTime;
        if(flightChute!=null){
            if(result.equals(""))
                result += "航班槽口：" + flightChute;
            else
                result += "\n航班槽口：" + flightChute;
        }
        if(loc!=null){
            if(result.equals(""))
                result += "接收地：" + loc;
            else
                result += "\n接收地：" + loc;
        }
        if(bagType!=null){
            if(result.equals(""))
                result += "行李类型：" + bagType;
            else
                result += "\n行李类型：" + bagType;
        }
        if(staff!=null){
            if(result.equals(""))
                result += "操作人：" + staff;
            else
                result += "\n操作人：" + staff;
        }
        return result;
    }
    /**
     * No argument is checked; each is kept as given, and because getNodeDetail tests only for
     * null, any non-null value yields its labelled line.
     */
    public SpecificReceiveViewModel(String node, String t, String staff, String recvTime, String flightChute,
                                    String loc, String bagType) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.recvTime = recvTime;
        this.flightChute = flightChute;
        this.loc = loc;
        this.bagType = bagType;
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

    public void setT(String t) {
        this.t = t;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getFlightChute() {
        return flightChute;
    }

    public void setFlightChute(String flightChute) {
        this.flightChute = flightChute;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getBagType() {
        return bagType;
    }

    public void setBagType(String bagType) {
        this.bagType = bagType;
    }
}

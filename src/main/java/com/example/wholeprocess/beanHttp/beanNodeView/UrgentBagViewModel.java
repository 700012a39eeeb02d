/*
 * Holds one urgent-bag event and builds display strings for it. Name and status are fixed labels
 * that ignore node, date and time are cut from the raw timestamp t, and the detail text lists up
 * to eight optional fields. Unlike the transport models, there is no location getter. The isForce
 * flag is shown under a misplacement label rather than a forced-load one.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class UrgentBagViewModel {
    private String node;

    private String t;


    private String staff;
    private String sendTime;
    private String recvTime;
    private String placeTime;
    private String flightChute;
    private String placeChute;
    private Boolean isForce;
    private String comment;

    /**
     * Returns the same label for every instance, whatever node holds; node is read only through
     * getNode.
     */
    public String getNodeName(){
        return "加急行李";
    }

    public String getNodeStatus(){
        return "加急";
    }

    /**
     * Both date and time are derived from t, not from sendTime, recvTime or placeTime, which
     * appear only as raw text in the detail.
     */
    public String getNodeDate(){
        return StringHelper.getTimeString(t,"yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t,"HH:mm:ss");
    }

    /**
     * Appends, in order, send time, receive time, place time, flight chute, place chute, the
     * isForce flag, operator and comment, each only when non-null. The empty-string test decides
     * whether a newline separator is needed. For example, only placeChute C3 and comment X give
     * 放置槽口：C3\n备注：X. All nulls give an empty string.
     */
    public String getNodeDetail(){
        String detail = "";
        if(sendTime !=null){
            detail += ("加急发起时间：" +sendTime);
        }
        if(recvTime != null){
            if(detail.equals(""))
                detail += ("行李接收时间："+recvTime);
            else
                detail += ("\n行李接收时间："+recvTime);
        }
        if(placeTime != null){
            if(detail.equals(""))
                detail += ("放置时间："+placeTime);
            else
                detail += ("\n放置时间："+placeTime);
        }
        if(flightChute != null){
            if(detail.equals(""))
                detail += ("航班槽口："+flightChute);
            else
                detail += ("\n航班槽口："+flightChute);
        }
        if(placeChute != null){
            if(detail.equals(""))
                detail += ("放置槽口："+placeChute);
            else
                detail += ("\n放置槽口："+placeChute);
        }
        // This is the same isForce field as in the transport models, rendered here as 是否错放 yes/no.
        // The null check precedes unboxing in if(isForce).
        if(isForce != null){
            if(detail.equals("")){
                if(isForce)
                    detail += ("是否错放：是");
                else
                    detail += ("是否错放：否");
            }
            else{
                if(isForce)
                    detail += ("\n是否错放：是");
                else
                    detail += ("\n是否错放：否");
            }
        }
        if(staff != null){
            if(detail.equals(""))
                detail += ("操作人："+staff);
            else
                detail += ("\n操作人："+staff);
        }
        // comment is the last entry, so any text it holds, including its own newlines, ends the
        // detail.
        if(comment != null){
            if(detail.equals(""))
                detail += ("备注："+comment);
            else
                detail += ("\n备注："+comment);
        }
        return detail;
    }

    /**
     * Ten positional parameters, nine of them Strings in a similar order of times then chutes.
     * Callers must match this order exactly, since swapped values compile and only show up as
     * mislabelled detail lines.
     */
    public UrgentBagViewModel(String node, String t, String staff, String sendTime,
                              String recvTime, String placeTime, String flightChute,
                              String placeChute, Boolean isForce, String comment) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.sendTime = sendTime;
        this.recvTime = recvTime;
        this.placeTime = placeTime;
        this.flightChute = flightChute;
        this.placeChute = placeChute;
        this.isForce = isForce;
        this.comment = comment;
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

    public String getFlightChute() {
        return flightChute;
    }

    public void setFlightChute(String flightChute) {
        this.flightChute = flightChute;
    }

    public String getPlaceChute() {
        return placeChute;
    }

    public void setPlaceChute(String placeChute) {
        this.placeChute = placeChute;
    }

    /**
     * The getter and setter name the property force, not isForce.
     */
    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

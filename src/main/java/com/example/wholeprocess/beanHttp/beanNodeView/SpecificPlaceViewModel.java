/*
 * Turns one special-baggage placement event record into the display strings of a node list item.
 * Unlike the coded view models, name and status are fixed texts that ignore node, and its getters
 * cover name, status, date, time and detail. Date, time and detail are computed from the raw
 * fields on each call.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class SpecificPlaceViewModel {
    private String node;
    private String t;
    private String staff;
    private String placeTime;
    private String flightChute;
    private String placeChute;
    private Boolean isForce;

    /**
     * Returns the same text for any node value, including null, so the stored node does not affect
     * this label.
     */
    public String getNodeName(){
        return "特殊行李放置节点";
    }
    public String getNodeStatus(){
        return "特殊放置";
    }
    /**
     * Derived from t, not placeTime; placeTime appears only inside the detail text.
     */
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Lines follow the order placement time, flight chute, placement chute, wrong-chute flag,
     * operator, each written only for a non-null field, with a newline only after existing text.
     * Example: flightChute "C1", placeChute "C2", isForce true, the rest null gives three lines
     * ending in the wrong-chute flag set to yes.
     */
    public String getNodeDetail(){
        String result = "";
        if(placeTime!=null)
            result += "放置时间：" + placeTime;
        if(flightChute!=null){
            if(result.equals(""))
                result += "航班槽口：" + flightChute;
            else
                result += "\n航班槽口：" + flightChute;
        }
        if(placeChute!=null){
            if(result.equals(""))
                result += "放置槽口：" + placeChute;
            else
                result += "\n放置槽口：" + placeChute;
        }
        // isForce feeds the wrong-chute line here; null leaves the line out, and false prints
        // "no".
        if(isForce!=null){
            if(result.equals("")){
                if(isForce){
                    result += "是否错槽：是";
                }else{
                    result += "是否错槽：否";
                }
            }
            else{
                if(isForce){
                    result += "\n是否错槽：是";
                }else{
                    result += "\n是否错槽：否";
                }
            }
        }
        if(staff!=null){
            if(result.equals(""))
                result += "操作人：" + staff;
            else
                result += "\n操作人：" + staff;
        }
        return result;
    }
    public SpecificPlaceViewModel(String node, String t, String staff, String placeTime, String flightChute, String placeChute,
                               Boolean isForce) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.placeTime = placeTime;
        this.flightChute = flightChute;
        this.placeChute = placeChute;
        this.isForce = isForce;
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

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

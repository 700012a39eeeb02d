/*
 * Wraps one aircraft-loading event and turns it into display strings. The node code picks the name
 * and status, the location is a fixed text, the date and time are both cut from the one timestamp
 * t, and the detail is a multi-line text. The constructor or the setters fill the fields, and
 * every getNode* method reads them when it is called, so a later setter call changes all output
 * that follows.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class AircraftLoadNodeViewModel {
    private String node; // 节点，值为“JD06”，表示装机完成
    private String t; // 节点时间
    private String staff; // 操作人
    private String sourceId; //装机任务id
    private String type; //装机类型
    private Boolean isForce; //是否错装

    /**
     * Maps node code JD06 to its loading display name and passes any other code through unchanged.
     * node must be non-null, because equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD06"))
            return "出港行李装机";
        else
            return node;
    }

    public String getNodeLoc(){
        return "航班机位处";
    }

    /**
     * Uses the same JD06 test as getNodeName but returns the shorter status label. Any other code
     * is returned as it is.
     */
    public String getNodeStatus(){
        if (node.equals("JD06"))
            return "出港装机";
        else
            return node;
    }

    public String getNodeDate(){
         // getNodeDate and getNodeTime pass the same t to StringHelper.getTimeString with
         // different patterns, so the date and the time shown come from one stored value.
         return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }

    /**
     * Appends one labelled line for each non-null field, in the fixed order type, isForce,
     * sourceId, staff. A newline is added only when res already has text, so there is never a
     * leading or trailing newline, and all-null fields give the empty string. Example: type T1,
     * isForce false, sourceId null and staff S1 give 装机类型：T1\n是否错装：否\n操作人：S1.
     */
    public String getNodeDetail(){
        String res = "";
        if (type != null)
            res += "装机类型：" + type;
        // isForce has three states: null drops the line, and otherwise the value is unboxed to
        // choose 是 or 否.
        if (isForce != null){
            if (res.equals(""))
                if (isForce) res += "是否错装：是";
                else res += "是否错装：否";
            else
                if (isForce) res += "\n是否错装：是";
                else res += "\n是否错装：否";
        }
        if (sourceId != null){
            if (res.equals(""))
                res += "装机任务Id：" + sourceId;
            else
                res += "\n装机任务Id：" + sourceId;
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
     * The time argument is stored in t, which both date and time getters format.
     */
    public AircraftLoadNodeViewModel(String node, String time, String staff, String sourceId, String type, Boolean isForce) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.sourceId = sourceId;
        this.type = type;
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

    public void setT(String time) {
        this.t = time;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

/*
 * Holds one damaged-bag event and turns it into display text. The date and time come from the
 * stored event time t, and fixed name and status labels identify the node. getNodeDetail joins the
 * optional fields into a multi-line description. Every display method reads the fields at call
 * time, so no call order is needed after construction or setters.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class BagDamagedViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人
    private String type;           //伤损类型     非必须
    private String loc;            //伤损位置     非必须

    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    /**
     * Appends type, loc and staff in that order, each as a labelled line, and skips any that are
     * null. A newline is added only once detail is no longer empty. Example: type "A", loc null
     * and staff "S" give "类型：A\n操作人：S". If all three are null, the result is an empty string.
     */
    public String getNodeDetail(){
        String detail = "";
        if (type != null){
            detail = "类型：" + type;
        }
        if (loc != null){
            if(detail.equals("")){
                detail = detail + "位置：" + loc;
            }else {
                detail = detail + "\n位置：" + loc;
            }
        }
        if (staff != null){
            if(detail.equals("")){
                detail = detail + "操作人：" + staff;
            }else {
                detail = detail + "\n操作人：" + staff;
            }
        }
        return detail;
    }
    public BagDamagedViewModel(String node, String time, String staff, String type, String loc) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.type = type;
        this.loc = loc;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }
    public String getNodeName(){
        return "破损行李";
    }
    public String getNodeStatus(){
        return "破损行李";
    }
}

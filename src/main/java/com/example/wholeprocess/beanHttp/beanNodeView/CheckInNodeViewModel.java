/*
 * Holds one check-in event and formats it for display. The alias JD01 maps to fixed name and
 * status labels, and t yields the date and time strings. counter feeds both the location text and
 * the detail lines.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class CheckInNodeViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人
    private String counter;        //值机岛   非必须
    /**
     * Only the exact alias JD01 is translated; any other alias is returned as is. node must be
     * non-null, since equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD01"))
            return "值机";
        else
            return this.node;
    }
    public String getNodeLoc(){
        return "值机岛：" + this.counter;
    }
    public String getNodeStatus(){
        if (node.equals("JD01"))
            return "值机";
        else
            return this.node;
    }
    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    /**
     * counter comes first and staff second, each only when non-null. With both set the result is
     * "值机岛：<counter>\n操作人：<staff>", and with neither it is an empty string.
     */
    public String getNodeDetail(){
        String detail = "";
        if (counter != null){
            detail = "值机岛：" + counter;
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
    public CheckInNodeViewModel(String node, String time, String staff, String counter) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.counter = counter;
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
    public String getCounter() {
        return counter;
    }
    public void setCounter(String counter) {
        this.counter = counter;
    }
}

/*
 * Holds one bag-pick event and formats it for display. Date and time are taken from t, name and
 * status are fixed labels, and the detail string is built from foundTime and staff.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class BagPickViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人
    private String foundTime;      //搜寻发现时间

    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    /**
     * foundTime is inserted as stored, without passing through StringHelper, and comes before
     * staff. With both set the result is "挑行李发现时间：<foundTime>\n操作人：<staff>". With neither set it
     * is an empty string.
     */
    public String getNodeDetail(){
        String detail = "";
        if (foundTime != null){
            detail = "挑行李发现时间：" + foundTime;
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
    /**
     * Stores each argument directly, with time kept as t.
     */
    public BagPickViewModel(String node, String time, String staff, String foundTime) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.foundTime = foundTime;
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

    public String getFoundTime() {
        return foundTime;
    }

    public void setFoundTime(String foundTime) {
        this.foundTime = foundTime;
    }
    public String getNodeName(){
        return "挑行李节点";
    }
    public String getNodeStatus(){
        return "挑行李";
    }

}

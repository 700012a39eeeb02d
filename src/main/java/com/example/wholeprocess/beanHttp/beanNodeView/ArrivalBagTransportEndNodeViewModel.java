/*
 * Renders the end of a transport run as display strings. The name and status are fixed texts
 * whatever node holds, date and time are formatted from t, and the detail lists the vehicle, the
 * task id and the staff.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class ArrivalBagTransportEndNodeViewModel {
    private String node; // 节点
    private String t; // 节点时间
    private String staff; // 操作人
    private String sourceId; //运输任务id
    private String vehicle; //运输车号

    /**
     * The name is constant and does not test node, so the node code does not affect it.
     */
    public String getNodeName(){
        return "卸机运输结束节点";
    }

    /**
     * The status is constant as well, independent of the stored node.
     */
    public String getNodeStatus(){
        return "卸机运输结束";
    }

    public String getNodeDate(){
        // Date and time come from the same t, formatted with separate patterns.
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }

    /**
     * Builds the lines in the order vehicle, sourceId, staff and skips nulls, with newlines only
     * between lines. All fields null give the empty string. Example: vehicle V2, sourceId null and
     * staff S1 give 运输车号：V2\n操作人：S1.
     */
    public String getNodeDetail(){
        String res = "";
        if (vehicle != null)
            res += "运输车号：" + vehicle;
        if (sourceId != null){
            if (res.equals(""))
                res += "运输任务Id：" + sourceId;
            else
                res += "\n运输任务Id：" + sourceId;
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
     * time is stored in t. The node argument is kept but is only returned by getNode.
     */
    public ArrivalBagTransportEndNodeViewModel(String node, String time, String staff, String sourceId, String vehicle) {
        this.node = node;
        this.t = time;
        this.staff = staff;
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

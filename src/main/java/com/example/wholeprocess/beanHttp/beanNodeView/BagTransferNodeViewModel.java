/*
 * Holds one transfer-bag event and formats it for display. getNodeName and getNodeStatus map the
 * alias JD11 to fixed labels and otherwise echo the alias, while getNodeDate and getNodeTime
 * format t. getNodeDetail turns the optional transfer fields into labelled lines and reformats the
 * three time-like fields through StringHelper. getNodeLoc exposes loc on its own as well.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class BagTransferNodeViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人      非必须
    private String type;           //中转类型     非必须
    private String loc;            //中转位置     非必须
    private String recvTime;       //中转行李接收时间  非必须
    private String transferFlight; //中转行李的出发航班号  非必须
    private String transferFsdtd;  //中转行李的出发航班计划时间  非必须
    private String transferFlid;   //中转行李的出发航班Id        非必须
    private String transferDate;   //中转行李的出发航班日期      非必须
    /**
     * A boxed Boolean, so null is possible. getNodeDetail skips it when null and prints 是 or 否
     * otherwise.
     */
    private Boolean isBsm;         //是否有Bsm报文

    /**
     * Only the exact, case-sensitive alias JD11 gets a readable label; any other alias is returned
     * unchanged. node must be non-null, because equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD11"))
            return "中转行李卸机";
        else
            return this.node;
    }
    public String getNodeLoc(){
        return this.loc;
    }
    /**
     * Uses the same JD11 test as getNodeName but a shorter status label, so changing one mapping
     * does not change the other.
     */
    public String getNodeStatus(){
        if (node.equals("JD11"))
            return "中转卸机";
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
     * Lines are added in the order type, loc, recvTime, transferFlight, transferFsdtd,
     * transferFlid, transferDate, isBsm, staff, each only when non-null. A newline comes only
     * before lines after the first, and if all are null the result is an empty string. Example:
     * type "T" and isBsm false alone give "中转类型：T\n是否有Bsm报文：否".
     */
    public String getNodeDetail(){
        String detail = "";
        if (type != null){
            detail = "中转类型：" + type;
        }
        if (loc != null){
            if(detail.equals("")){
                detail = detail + "中转位置：" + loc;
            }else {
                detail = detail + "\n中转位置：" + loc;
            }
        }
        // recvTime and transferFsdtd are reformatted with a full date-time pattern. transferDate
        // below uses a date-only pattern, and the other fields are copied as stored.
        if (recvTime != null){
            if(detail.equals("")){
                detail = detail + "中转行李接收时间：" + StringHelper.getTimeString(this.recvTime,"yyyy-MM-dd HH:mm:ss");
            }else {
                detail = detail + "\n中转行李接收时间：" + StringHelper.getTimeString(this.recvTime,"yyyy-MM-dd HH:mm:ss");
            }
        }
        if (transferFlight != null){
            if(detail.equals("")){
                detail = detail + "中转行李的出发航班号：" + transferFlight;
            }else {
                detail = detail + "\n中转行李的出发航班号：" + transferFlight;
            }
        }
        if (transferFsdtd != null){
            if(detail.equals("")){
                detail = detail + "中转行李的出发航班计划时间：" + StringHelper.getTimeString(this.transferFsdtd,"yyyy-MM-dd HH:mm:ss");
            }else{
                detail = detail + "\n中转行李的出发航班计划时间：" + StringHelper.getTimeString(this.transferFsdtd,"yyyy-MM-dd HH:mm:ss");
            }
        }
        if (transferFlid != null){
            if(detail.equals("")){
                detail = detail + "中转行李的出发航班的唯一Id：" + transferFlid;
            }else {
                detail = detail +  "\n中转行李的出发航班的唯一Id：" + transferFlid;
            }
        }
        if (transferDate != null){
            if(detail.equals("")){
                detail = detail + "中转行李的出发航班的航班日期：" +StringHelper.getTimeString(this.transferDate,"yyyy-MM-dd");
            }else {
                detail = detail + "\n中转行李的出发航班的航班日期：" +StringHelper.getTimeString(this.transferDate,"yyyy-MM-dd");
            }
        }
        // The inner if unboxes isBsm only after this null check, so a null value never throws
        // here. true prints 是 and false prints 否.
        if (isBsm != null){
            if(detail.equals("")){
                if (isBsm)
                    detail = detail + "是否有Bsm报文：是";
                else
                    detail = detail + "是否有Bsm报文：否";
            }else {
                if (isBsm)
                    detail = detail + "\n是否有Bsm报文：是";
                else
                    detail = detail + "\n是否有Bsm报文：否";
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
    /**
     * Eleven arguments are mapped to fields in order, with time stored as t. Most are Strings, so
     * the argument order must match exactly.
     */
    public BagTransferNodeViewModel(String node, String time, String staff, String type, String loc, String recvTime, String transferFlight, String transferFsdtd, String transferFlid, String transferDate, Boolean isBsm) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.type = type;
        this.loc = loc;
        this.recvTime = recvTime;
        this.transferFlight = transferFlight;
        this.transferFsdtd = transferFsdtd;
        this.transferFlid = transferFlid;
        this.transferDate = transferDate;
        this.isBsm = isBsm;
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

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getTransferFlight() {
        return transferFlight;
    }

    public void setTransferFlight(String transferFlight) {
        this.transferFlight = transferFlight;
    }

    public String getTransferFsdtd() {
        return transferFsdtd;
    }

    public void setTransferFsdtd(String transferFsdtd) {
        this.transferFsdtd = transferFsdtd;
    }

    public String getTransferFlid() {
        return transferFlid;
    }

    public void setTransferFlid(String transferFlid) {
        this.transferFlid = transferFlid;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    /**
     * The accessors for isBsm are named getBsm and setBsm rather than after the field.
     */
    public Boolean getBsm() {
        return isBsm;
    }

    public void setBsm(Boolean bsm) {
        isBsm = bsm;
    }
}

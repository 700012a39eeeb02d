/*
 * Holds one express-transfer event for a bag and renders it for display. It records the values
 * before a change (bagCode, flt, flightDate, fsdtd) and the values after it. getNodeDate and
 * getNodeTime split t into date and time strings through StringHelper, and getNodeName and
 * getNodeStatus return fixed labels. getNodeDetail builds a multi-line description from whichever
 * optional fields are non-null, reading them at call time.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class BagExpressViewModel {
    private String node;           //节点别名
    private String t;
    private String staff;
    private String bagCode;        //非必须
    private String newBagCode;     //非必须
    private String flt;            //非必须
    private String newFlight;      //非必须
    private String flightDate;     //非必须
    private String newFlightDate;  //非必须
    private String fsdtd;          //非必须
    private String newFsdtd;       //非必须
    private String comment;        //非必须

    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    /**
     * Builds the text in a fixed order: first the four new values (bag, flight, flight date,
     * fsdtd), then the four old values in the same order, then staff and comment. Each non-null
     * field adds one line of label and value. A null field adds nothing, while an empty string
     * still adds its label.
     */
    public String getNodeDetail(){
        String detail = "";
        if (newBagCode != null){
            detail = "改后行李：" + newBagCode;
        }
        // The equals("") test decides whether this is the first line. Only later lines get a
        // leading newline, so the result never starts or ends with one. Every later block repeats
        // this check.
        if (newFlight != null){
            if(detail.equals("")){
                detail = detail + "改后航班号：" + newFlight;
            }else {
                detail = detail + "\n改后航班号：" + newFlight;
            }
        }
        if (newFlightDate != null){
            if(detail.equals("")){
                detail = detail + "改后航班日期：" + newFlightDate;
            }else {
                detail = detail + "\n改后航班日期：" + newFlightDate;
            }

        }
        if (newFsdtd != null){
            if(detail.equals("")){
                detail = detail + "改后计飞时间：" + newFsdtd;
            }else {
                detail = detail + "\n改后计飞时间：" + newFsdtd;
            }
        }
        // Old values come after new ones. A change from bag code "A" to "B" with nothing else set
        // reads "改后行李：B\n改前行李号：A".
        if (bagCode != null){
            if(detail.equals("")){
                detail = detail + "改前行李号：" + bagCode;
            }else {
                detail = detail + "\n改前行李号：" + bagCode;
            }
        }
        if (flt != null){
            if(detail.equals("")){
                detail = detail + "改前航班号：" + flt;
            }else {
                detail = detail + "\n改前航班号：" + flt;
            }
        }
        if (flightDate != null){
            if(detail.equals("")){
                detail = detail + "改前航班日期：" + flightDate;
            }else {
                detail = detail + "\n改前航班日期：" + flightDate;
            }
        }
        if (fsdtd != null){
            if(detail.equals("")){
                detail = detail + "改前计飞时间：" + fsdtd;
            }else {
                detail = detail + "\n改前计飞时间：" + fsdtd;
            }
        }

        if (staff != null){
            if(detail.equals("")){
                detail = detail + "操作人：" + staff;
            }else {
                detail = detail + "\n操作人：" + staff;
            }
        }
        // The comment is always last when present. If every field is null, the method returns an
        // empty string rather than null.
        if (comment != null){
            if(detail.equals("")){
                detail = detail + "备注：" + comment;
            }else {
                detail = detail  + "\n备注：" + comment;
            }
        }
        return detail;
    }
    /**
     * Arguments map one-to-one onto fields in declaration order, with time stored as t. Swapping
     * two adjacent String arguments still compiles, so callers must keep this order.
     */
    public BagExpressViewModel(String node, String time, String staff, String bagCode, String newBagCode, String flt, String newFlight, String flightDate, String newFlightDate, String fsdtd, String newFsdtd, String comment) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.bagCode = bagCode;
        this.newBagCode = newBagCode;
        this.flt = flt;
        this.newFlight = newFlight;
        this.flightDate = flightDate;
        this.newFlightDate = newFlightDate;
        this.fsdtd = fsdtd;
        this.newFsdtd = newFsdtd;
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

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getNewBagCode() {
        return newBagCode;
    }

    public void setNewBagCode(String newBagCode) {
        this.newBagCode = newBagCode;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getNewFlight() {
        return newFlight;
    }

    public void setNewFlight(String newFlight) {
        this.newFlight = newFlight;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getNewFlightDate() {
        return newFlightDate;
    }

    public void setNewFlightDate(String newFlightDate) {
        this.newFlightDate = newFlightDate;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getNewFsdtd() {
        return newFsdtd;
    }

    public void setNewFsdtd(String newFsdtd) {
        this.newFsdtd = newFsdtd;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    /**
     * Name and status are fixed labels that do not depend on node. Unlike in the transfer and
     * check-in models, the stored alias is not consulted.
     */
    public String getNodeName(){
        return "速运节点";
    }
    public String getNodeStatus(){
        return "速运中";
    }

}

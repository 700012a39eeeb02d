/*
 * Holds one appended-node event and formats it for display. Date and time are derived from t, loc
 * is exposed through getNodeLoc, and name and status are fixed labels. getNodeDetail lists time,
 * place, staff and comment.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class MarkExtraNodeViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人
    private String loc;            //位置    非必须
    private String comment;        //备注    非必须

    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    public String getNodeLoc(){return loc;}
    /**
     * Here t is inserted as stored, not passed through StringHelper as in getNodeDate and
     * getNodeTime, so the detail shows the raw time text. Lines follow the order t, loc, staff,
     * comment, each only when non-null, with a newline only between lines.
     */
    public String getNodeDetail(){
        String detail = "";
        if (t != null){
            detail = "追加时间：" + t;
        }
        if (loc != null){
            if(detail.equals("")){
                detail = detail + "追加地点：" + loc;
            }else {
                detail = detail + "\n追加地点：" + loc;
            }
        }
        if (staff != null){
            if(detail.equals("")){
                detail = detail + "操作人：" + staff;
            }else {
                detail = detail + "\n操作人：" + staff;
            }
        }
        // The comment comes last. With only t "X" and comment "C" set, the result is
        // "追加时间：X\n备注：C"; with all four null it is an empty string.
        if (comment != null){
            if(detail.equals("")){
                detail = detail + "备注：" + comment;
            }else {
                detail = detail + "\n备注：" + comment;
            }
        }
        return detail;
    }
    /**
     * Stores each argument directly, with time kept as t.
     */
    public MarkExtraNodeViewModel(String node, String time, String staff, String loc, String comment) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.loc = loc;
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

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getNodeName(){
        return "追加节点";
    }
    public String getNodeStatus(){
        return "已追加";
    }

}

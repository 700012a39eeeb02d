/*
 * Holds one lost-tag event and formats it for display. t supplies the date and time strings, and
 * name and status are fixed labels. getNodeDetail lists the tag number, colour, bag type,
 * description and staff, each only when present. All display methods read the fields at call time,
 * so setters take effect on the next call.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class LossTagViewModel {
    private String node;           //节点别名
    private String t;              //事件时间
    private String staff;          //操作人
    private String lossTag;        //脱牌号
    private String colorType;      //颜色      非必须
    private String bagType;        //箱类型     非必须
    private String description;    //描述      非必须

    public String getNodeDate(){
        return StringHelper.getTimeString(this.t,"yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(this.t,"HH:mm:ss");
    }
    /**
     * Fields are appended in the order lossTag, colorType, bagType, description, staff. A newline
     * separates each present value from the one before, so skipped fields leave no blank lines.
     */
    public String getNodeDetail(){
        String detail = "";
        // lossTag is tested without the empty check because detail is still empty at this point.
        if (lossTag != null){
            detail = "脱牌号：" + lossTag;
        }
        if (colorType != null){
            if(detail.equals("")){
                detail = detail + "颜色：" + colorType;
            }else {
                detail = detail + "\n颜色：" + colorType;
            }
        }
        if (bagType != null){
            if(detail.equals("")){
                detail = detail + "箱类型：" + bagType;
            }else {
                detail = detail + "\n箱类型：" + bagType;
            }
        }
        // Example: lossTag "L1", bagType "B" and the others null give "脱牌号：L1\n箱类型：B";
        // description, if set, would follow on its own line. Values are inserted unchanged, so a
        // newline inside description adds extra lines.
        if (description != null){
            if(detail.equals("")){
                detail = detail + "描述：" + description;
            }else {
                detail = detail + "\n描述：" + description;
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
     * Stores each argument directly; time is kept in t and is not parsed here.
     */
    public LossTagViewModel(String node, String time, String staff, String lossTag, String colorType, String bagType, String description) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.lossTag = lossTag;
        this.colorType = colorType;
        this.bagType = bagType;
        this.description = description;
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

    public String getLossTag() {
        return lossTag;
    }

    public void setLossTag(String lossTag) {
        this.lossTag = lossTag;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public String getBagType() {
        return bagType;
    }

    public void setBagType(String bagType) {
        this.bagType = bagType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getNodeName(){
        return "脱牌行李";
    }
    public String getNodeStatus(){
        return "脱牌";
    }
}

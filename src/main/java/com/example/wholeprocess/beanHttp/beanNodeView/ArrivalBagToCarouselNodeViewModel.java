/*
 * Represents an arrival bag's unloading at a carousel as display strings. The node code picks the
 * name and status, and the carousel number feeds both the location and the detail text. Date and
 * time are both formatted from the one timestamp t.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class ArrivalBagToCarouselNodeViewModel {
    private String node; // 节点，值为“JD09”，表示到达转盘卸载
    private String t; // 节点时间
    private String staff; // 操作人
    private String carousel; //转盘
    private Boolean isForce; //是否错装

    /**
     * Returns the carousel display name for code JD09 and otherwise returns node unchanged. node
     * must be non-null, because equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD09"))
            return "到港行李到达转盘卸载";
        else
            return node;
    }

    /**
     * carousel is appended without a null check, so a null value prints as the text null here,
     * while getNodeDetail leaves that line out.
     */
    public String getNodeLoc(){
        return "转盘号" + carousel;
    }

    /**
     * Uses the same JD09 test as getNodeName and returns the status label instead.
     */
    public String getNodeStatus(){
        if (node.equals("JD09"))
            return "到达转盘卸载";
        else
            return node;
    }

    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }

    /**
     * Builds the lines carousel, isForce, staff in that order and skips nulls, with newlines only
     * between lines. Example: carousel 5, isForce true and staff null give 转盘号：5\n是否错装：是.
     */
    public String getNodeDetail(){
        String res = "";
        if (carousel != null)
            res += "转盘号：" + carousel;
        if (isForce != null){
            if (res.equals(""))
                if (isForce) res += "是否错装：是";
                else res += "是否错装：否";
            else
                if (isForce) res += "\n是否错装：是";
                else res += "\n是否错装：否";
        }
        if (staff != null){
            if (res.equals(""))
                res += "操作人：" + staff;
            else
                res += "\n操作人："  + staff;
        }
        return res;
    }

    /**
     * time is stored in t. The Boolean isForce may be null, which makes the detail leave that line
     * out.
     */
    public ArrivalBagToCarouselNodeViewModel(String node, String time, String staff, String carousel, Boolean isForce) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.carousel = carousel;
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

    public String getCarousel() {
        return carousel;
    }

    public void setCarousel(String carousel) {
        this.carousel = carousel;
    }

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

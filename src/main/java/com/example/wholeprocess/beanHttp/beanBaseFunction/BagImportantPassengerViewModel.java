/*
 * Wraps one node entry of a bag (node code, t, staff, loc, comment) and derives display strings
 * from it. The label turns node "JD24" into "要客", and t is formatted through StringHelper into
 * separate date and time parts. The detail text is multi-line and built from whichever of loc,
 * staff and comment are present.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import com.example.wholeprocess.util.StringHelper;

public class BagImportantPassengerViewModel {

    private String node;
    private String t;
    private String staff;
    private String loc;
    private String comment;

    /**
     * node must be non-null, because node.equals throws NullPointerException otherwise; any code
     * other than "JD24" is returned unchanged.
     */
    public String getNodeName() {
        if (node.equals("JD24"))
            return "要客";
        else return node;
    }

    public String getNodeLoc() {
        return loc;
    }

    /**
     * Gives the same result as getNodeName for every node value.
     */
    public String getNodeStatus() {
        if (node.equals("JD24"))
            return "要客";
        else return node;
    }

    /**
     * getNodeDate and getNodeTime pass the same t to StringHelper.getTimeString and differ only in
     * the pattern.
     */
    public String getNodeDate() {
        return StringHelper.getTimeString(t,"yyyy-MM-dd");
    }

    public String getNodeTime() {
        return StringHelper.getTimeString(t,"HH:mm:ss");
    }

    /**
     * Null fields are skipped, and a line break is added only after an earlier line exists. For
     * example, loc "A1", staff null and comment "x" give "接收地：A1\n备注：x", while all three null give
     * an empty string.
     */
    public String getNodeDetail() {
        String outString = "";
        if (loc != null)
            outString = "接收地：" + loc;
        if (staff != null) {
            if (outString.equals(""))
                outString += "操作人：" + staff;
            else
                outString += "\n操作人：" + staff;
        }

        if (comment != null) {
            if (outString.equals(""))
                outString += "备注：" + comment;
            else
                outString += "\n备注：" + comment;
        }
        return outString;
    }

    public BagImportantPassengerViewModel(String node, String t, String staff, String loc, String comment) {
        this.node = node;
        this.t = t;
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
}

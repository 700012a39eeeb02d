/*
 * Wraps one baggage-unloading event and renders it for display. The node code picks the name and
 * status, the location is fixed, date and time are both formatted from t, and a detail text is
 * built from the board, the two flags and the staff. The fields are set through the constructor or
 * setters and are read at call time by the getNode* methods.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class AircraftUnloadNodeViewModel {
    private String node; // 节点，值为“JD07”，表示卸机
    private String t; // 节点时间
    private String staff; // 操作人
    private String board; //板箱号
    private Boolean isForce; //是否错装
    private Boolean isBeltScan; //是否传送带扫描

    /**
     * Returns the unloading display name only for code JD07 and echoes any other code unchanged.
     * node must be non-null, because equals is called on it.
     */
    public String getNodeName(){
        if (node.equals("JD07"))
            return "到港行李卸机";
        else
            return node;
    }

    public String getNodeLoc(){
        return "航班机位处";
    }

    /**
     * Uses the same JD07 test as getNodeName but returns the shorter status text.
     */
    public String getNodeStatus(){
        if (node.equals("JD07"))
            return "到港卸机";
        else
            return node;
    }

    public String getNodeDate(){
        // Date and time both come from t, each with its own pattern passed to
        // StringHelper.getTimeString.
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }

    /**
     * Builds lines in the fixed order board, isBeltScan, isForce, staff and skips null fields.
     * Each line after the first is prefixed with a newline, and no non-null field leaves an empty
     * result. Example: board B1, isBeltScan true, isForce null and staff S1 give
     * 板箱：B1\n是否传送带扫描：是\n操作人：S1.
     */
    public String getNodeDetail(){
        String res = "";
        if (board != null)
            res += "板箱：" + board;
        // Both Boolean flags are handled the same way: null omits the line, and a non-null value
        // is unboxed to print 是 or 否.
        if (isBeltScan != null){
            if (res.equals(""))
                if (isBeltScan) res += "是否传送带扫描：是";
                else res += "是否传送带扫描：否";
            else
                if (isBeltScan) res += "\n是否传送带扫描：是";
                else res += "\n是否传送带扫描：否";
        }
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
                res += "操作人：" + staff ;
            else
                res += "\n操作人："  + staff ;
        }
        return res;
    }

    /**
     * The argument order is node, time, staff, board, isForce, isBeltScan, and time is stored in
     * t.
     */
    public AircraftUnloadNodeViewModel(String node, String time, String staff, String board, Boolean isForce, Boolean isBeltScan) {
        this.node = node;
        this.t = time;
        this.staff = staff;
        this.board = board;
        this.isForce = isForce;
        this.isBeltScan = isBeltScan;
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

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }

    public Boolean getBeltScan() {
        return isBeltScan;
    }

    public void setBeltScan(Boolean beltScan) {
        isBeltScan = beltScan;
    }
}

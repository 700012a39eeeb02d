/*
 * Turns one sorting event record into the display strings of a node list item, computing them from
 * the raw fields on each getter call. Code "JD03" maps to fixed name and status labels. The chute
 * appears both as the location and as the first detail line.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class SortCompleteNodeViewModel {
    private String node;
    private String t;
    private String staff;
    private String chute;
    private String terminal;

    /**
     * node must be non-null, since the check calls equals on it.
     */
    public String getNodeName(){
        if(node.equals("JD03"))
            return "行李分拣";
        return node;
    }
    /**
     * Concatenation prints a null chute as "null" after the prefix.
     */
    public String getNodeLoc(){
        return "槽口：" + chute;

    }
    public String getNodeStatus(){
        if(node.equals("JD03"))
            return "分拣中";
        return node;
    }
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Adds chute, terminal and operator lines for the non-null fields only, inserting a newline
     * only once text exists. Example: chute null, terminal "T2", staff "S" gives "航班楼：T2\n操作人：S";
     * all three null gives an empty string.
     */
    public String getNodeDetail(){
        String result = "";
        if(chute!=null)
            result += "槽口：" + chute;
        if(terminal!=null){
            if(result.equals(""))
                result += "航班楼：" + terminal;
            else
                result += "\n航班楼：" + terminal;
        }
        if(staff!=null){
            if(result.equals(""))
                result += "操作人：" + staff;
            else
                result += "\n操作人：" + staff;
        }
        return result;
    }
    public SortCompleteNodeViewModel(String node, String t, String staff, String chute,
                               String terminal) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.chute = chute;
        this.terminal = terminal;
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

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}

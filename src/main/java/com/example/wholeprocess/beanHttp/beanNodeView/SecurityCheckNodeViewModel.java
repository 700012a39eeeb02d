/*
 * Turns one security-screening event record into the display strings of a node list item, derived
 * from the raw fields on each getter call. Code "JD02" maps to fixed name and status labels. The
 * location reads the screening level, and the detail lists the non-null fields line by line.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class SecurityCheckNodeViewModel  {
    private String node;
    private String t;
    private String staff;
    private String simNo;
    private String level;
    private String result;
    private String remark;
    private String terminal;

    /**
     * node must be non-null, because the code check calls equals on it.
     */
    public String getNodeName(){
        if(node.equals("JD02"))
            return "行李安检";
        return node;
    }
    /**
     * The level value is followed by a fixed suffix, so level "2" gives "2级安检" and a null level
     * gives "null级安检".
     */
    public String getNodeLoc(){
        return level + "级安检";
    }
    public String getNodeStatus(){
        if(node.equals("JD02"))
            return "安检中";
        return node;
    }
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Order is device, level, screening result, terminal, operator, remark; each line is added
     * only when its field is non-null and is preceded by a newline only if earlier text exists, so
     * all-null fields give an empty string. Example: simNo null, level "3", staff "S" gives
     * "安检等级：3\n操作人：S".
     */
    public String getNodeDetail(){
        String result = "";
        if(simNo!=null)
            result += "设备名：" + simNo;
        if(level!=null){
            if(result.equals(""))
                result += "安检等级：" + level;
            else
                result += "\n安检等级：" + level;
        }
        // The local variable named result hides the field of the same name, so the field must be
        // read as this.result; without the prefix the check and the append would use the text
        // being built instead.
        if(this.result!=null){
            if(result.equals(""))
                result += "安检结果：" + this.result;
            else
                result += "\n安检结果：" + this.result;
        }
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
        if(remark!=null){
            if(result.equals(""))
                result += "备注：" + remark;
            else
                result += "\n备注：" + remark;
        }
        return result;
    }
    public SecurityCheckNodeViewModel(String node, String t, String staff, String simNo, String level,
                               String result, String remark, String terminal) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.simNo = simNo;
        this.level = level;
        this.result = result;
        this.remark = remark;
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

    public String getSimNo() {
        return simNo;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}

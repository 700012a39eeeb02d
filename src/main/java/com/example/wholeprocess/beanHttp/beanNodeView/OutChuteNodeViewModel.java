/*
 * Turns one out-of-chute event record into the name, status, location, date, time and detail
 * strings of a node list item. The constructor or setters hold the raw fields, and each display
 * getter derives its text from them on every call, so a setter's change shows on the next read.
 * Only node code "JD32" gets fixed labels; the detail text is built from whichever optional fields
 * are non-null.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class OutChuteNodeViewModel {
    private String node;
    private String t;
    private String staff;
    private Boolean isWrongChute;
    private String rightChute;
    private String nowChute;
    private Boolean isProcessed;
    private String comment;

    /**
     * Returns the label for code "JD32" and otherwise the raw code; node must be non-null, or
     * equals throws NullPointerException.
     */
    public String getNodeName(){
        if(node.equals("JD32"))
            return "出槽";
        return node;
    }
    /**
     * String concatenation turns a null nowChute into the text "null" after the prefix rather than
     * failing.
     */
    public String getNodeLoc(){
        return "槽口：" + nowChute;
    }
    public String getNodeStatus(){
        if(node.equals("JD32"))
            return "出槽";
        return node;
    }
    /**
     * Date and time both come from the same raw t, passed to StringHelper.getTimeString with a
     * date pattern here and a time pattern in getNodeTime.
     */
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Builds one line per non-null field in a fixed order: wrong-chute flag, correct chute,
     * current chute, processed flag, operator, comment. A newline is added only when result
     * already holds text, so there is never a leading newline, and with every field null the
     * result is the empty string. Example: isWrongChute true, rightChute "A1", nowChute "B2", the
     * rest null gives three lines: wrong chute yes, correct chute A1, current chute B2.
     */
    public String getNodeDetail(){
        String result = "";
        if(isWrongChute!=null){
            if(isWrongChute){
                result += "是否错槽：是";
            }else{
                result += "是否错槽：否";
            }
        }
        if(rightChute!=null){
            if(result.equals(""))
                result += "正确槽口名：" + rightChute;
            else
                result += "\n正确槽口名：" + rightChute;
        }
        if(nowChute!=null){
            if(result.equals(""))
                result += "当前划出的槽口：" + nowChute;
            else
                result += "\n当前划出的槽口：" + nowChute;
        }
        // Boolean rather than boolean lets null drop the processed line entirely, while false
        // still prints a "no" line.
        if(isProcessed!=null){
            if(result.equals("")){
                if(isProcessed){
                    result += "是否处理错槽：是";
                }else{
                    result += "是否处理错槽：否";
                }
            }
            else{
                if(isProcessed){
                    result += "\n是否处理错槽：是";
                }else{
                    result += "\n是否处理错槽：否";
                }
            }
        }
        if(staff!=null){
            if(result.equals(""))
                result += "操作人：" + staff;
            else
                result += "\n操作人：" + staff;
        }
        if(comment!=null){
            if(result.equals(""))
                result += "备注：" + comment;
            else
                result += "\n备注：" + comment;
        }
        return result;
    }

    public OutChuteNodeViewModel(String node, String t, String staff, Boolean isWrongChute, String rightChute, String nowChute,
                               Boolean isProcessed, String comment) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.isWrongChute = isWrongChute;
        this.rightChute = rightChute;
        this.nowChute = nowChute;
        this.isProcessed = isProcessed;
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

    public Boolean getWrongChute() {
        return isWrongChute;
    }

    public void setWrongChute(Boolean wrongChute) {
        isWrongChute = wrongChute;
    }

    public String getRightChute() {
        return rightChute;
    }

    public void setRightChute(String rightChute) {
        this.rightChute = rightChute;
    }

    public String getNowChute() {
        return nowChute;
    }

    public void setNowChute(String nowChute) {
        this.nowChute = nowChute;
    }

    public Boolean getProcessed() {
        return isProcessed;
    }

    public void setProcessed(Boolean processed) {
        isProcessed = processed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

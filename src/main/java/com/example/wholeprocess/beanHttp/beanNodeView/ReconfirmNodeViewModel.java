/*
 * Turns one loading-confirmation event record into the display strings of a node list item: name,
 * status, location, date, time and detail. Display getters read the raw fields on every call
 * rather than caching them. Only node code "JD04" is mapped to fixed name and status labels; any
 * other code is shown as is.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class ReconfirmNodeViewModel {
    private String node;
    private String t;
    private String staff;
    private String manifestCode;
    private String board;
    private String boardNo;
    private String boardFlag;
    private Boolean isForce;

    /**
     * Name and status use different labels for "JD04"; both call equals on node, so node must not
     * be null.
     */
    public String getNodeName(){
        if(node.equals("JD04"))
            return "出港行李装车";
        return node;
    }
    /**
     * A null board shows as the text "null" after the prefix, since string concatenation does not
     * skip null.
     */
    public String getNodeLoc(){
        return "板箱：" + board;
    }
    public String getNodeStatus(){
        if(node.equals("JD04"))
            return "出港装车";
        return node;
    }
    public String getNodeDate(){
        return StringHelper.getTimeString(t, "yyyy-MM-dd");
    }
    public String getNodeTime(){
        return StringHelper.getTimeString(t, "HH:mm:ss");
    }
    /**
     * Lines come in a fixed order, manifest code, board code, board number, mis-load flag,
     * operator, each only when its field is non-null; a newline precedes a line only when text
     * already exists. Example: manifestCode null, board "B1", isForce false gives "板箱码：B1", then a
     * newline and the mis-load flag set to no.
     */
    public String getNodeDetail(){
        String result = "";
        if(manifestCode!=null)
            result += "舱单号：" + manifestCode;
        if(board!=null){
            if(result.equals(""))
                result += "板箱码：" + board;
            else
                result += "\n板箱码：" + board;
        }
        if(boardNo!=null){
            if(result.equals(""))
                result += "板箱号：" + boardNo;
            else
                result += "\n板箱号：" + boardNo;
        }
        // Boolean rather than boolean lets null leave the flag line out entirely, while false
        // still prints a "no" line.
        if(isForce!=null){
            if(result.equals("")){
                if(isForce){
                    result += "是否错装：是";
                }else{
                    result += "是否错装：否";
                }
            }
            else{
                if(isForce){
                    result += "\n是否错装：是";
                }else{
                    result += "\n是否错装：否";
                }
            }
        }
        if(staff!=null){
            if(result.equals(""))
                result += "操作人：" + staff;
            else
                result += "\n操作人：" + staff;
        }
        return result;
    }

    /**
     * Any argument may be null: getNodeDetail and getNodeLoc tolerate nulls, while getNodeName and
     * getNodeStatus need node to be non-null.
     */
    public ReconfirmNodeViewModel(String node, String t, String staff, String manifestCode, String board, String boardNo, String boardFlag,
                               Boolean isForce) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.manifestCode = manifestCode;
        this.board = board;
        this.boardNo = boardNo;
        this.boardFlag = boardFlag;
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

    public void setT(String t) {
        this.t = t;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(String boardNo) {
        this.boardNo = boardNo;
    }

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }

    public String getBoardFlag() {
        return boardFlag;
    }

    public void setBoardFlag(String boardFlag) {
        this.boardFlag = boardFlag;
    }
}

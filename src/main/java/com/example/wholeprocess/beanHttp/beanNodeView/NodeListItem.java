/*
 * Holds the six display strings of one process node in a list: name, status, time, date, detail
 * text and location, each with its own getter and setter. The view models in this package expose
 * getters with these same six names, so their values line up one to one with these fields.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

public class NodeListItem {
    private String nodeName; //节点名称
    private String nodeStatus; //节点状态
    private String nodeTime; //节点时间
    private String nodeDate; //节点日期
    private String nodeDetail; //相关信息
    private String nodeLoc; //节点位置

    /**
     * Public constant reached through the class itself; it is not stored in any instance, and no
     * field of this class refers to it.
     */
    public static final String toFindSeat = "航班机位处";

    /**
     * Arguments are stored in the order given with no null check, so a null argument stays null
     * until a setter replaces it.
     */
    public NodeListItem(String nodeName, String nodeStatus, String nodeTime, String nodeDate, String nodeDetail,
                 String nodeLoc) {
        this.nodeName = nodeName;
        this.nodeStatus = nodeStatus;
        this.nodeTime = nodeTime;
        this.nodeDate = nodeDate;
        this.nodeDetail = nodeDetail;
        this.nodeLoc = nodeLoc;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(String nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public String getNodeTime() {
        return nodeTime;
    }

    public void setNodeTime(String nodeTime) {
        this.nodeTime = nodeTime;
    }

    public String getNodeDate() {
        return nodeDate;
    }

    public void setNodeDate(String nodeDate) {
        this.nodeDate = nodeDate;
    }

    public String getNodeDetail() {
        return nodeDetail;
    }

    public void setNodeDetail(String nodeDetail) {
        this.nodeDetail = nodeDetail;
    }

    public String getNodeLoc() {
        return nodeLoc;
    }

    public void setNodeLoc(String nodeLoc) {
        this.nodeLoc = nodeLoc;
    }
}

/*
 * Holds one end-of-transport event and derives display strings from it. Name and status map the
 * node code JD05-2 to fixed labels, date and time both come from the raw timestamp t, and the
 * detail text is built from whichever optional fields are non-null. Values come from the
 * constructor or setters and are read at call time, so later setter calls change every derived
 * string.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class TransportEndNodeViewModel {
    private String node;

    private String t;


    private String staff;
    private String sourceId;
    private String vehicle;
    private String dest;
    private String handOVer;
    private Boolean isForce;

    /**
     * Calls equals on node, so a null node throws NullPointerException; any code other than JD05-2
     * is returned unchanged.
     */
    public String getNodeName(){
        if(node.equals("JD05-2"))
            return "出港行李结束运输";
        else
            return node;
    }

    /**
     * A null vehicle is not skipped: string concatenation appends the text null.
     */
    public String getNodeLoc(){
        return "出港车辆："+vehicle;
    }

    public String getNodeStatus(){
        if(node.equals("JD05-2"))
            return "出港运输结束";
        else
            return node;
    }

    /**
     * Date and time both parse the same t with different patterns, so both depend on t being in a
     * form StringHelper.getTimeString accepts.
     */
    public String getNodeDate(){
        return StringHelper.getTimeString(t,"yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t,"HH:mm:ss");
    }

    /**
     * Emits one labelled line per non-null field in fixed order: task id, vehicle, destination,
     * handover, forced-load flag, operator. The empty check puts a newline only before later
     * entries, e.g. only vehicle A1 and staff S give 车辆号：A1\n操作人：S. All-null fields give an empty
     * string.
     */
    public String getNodeDetail(){
        String detail = "";
        if(sourceId !=null){
            detail += ("运送任务Id：" +sourceId);
        }
        if(vehicle != null){
            if(detail.equals(""))
                detail += ("车辆号："+vehicle);
            else
                detail += ("\n车辆号："+vehicle);
        }
        if(dest != null){
            if(detail.equals(""))
                detail += ("运送目的地："+dest);
            else
                detail += ("\n运送目的地："+dest);
        }
        if(handOVer != null){
            if(detail.equals(""))
                detail += ("交接方式："+handOVer);
            else
                detail += ("\n交接方式："+handOVer);
        }
        // The null check must come first because if(isForce) unboxes the Boolean and would throw
        // on null.
        if(isForce != null){
            if(detail.equals("")){
                if(isForce)
                    detail += ("是否强装：是");
                else
                    detail += ("是否强装：否");
            }
            else{
                if(isForce)
                    detail += ("\n是否强装：是");
                else
                    detail += ("\n是否强装：否");
            }
        }
        if(staff != null){
            if(detail.equals(""))
                detail += ("操作人："+staff);
            else
                detail += ("\n操作人："+staff);
        }

        return detail;
    }

    /**
     * Seven of the eight parameters are Strings, so swapped arguments still compile; the order
     * differs from TransportStartNodeViewModel's constructor.
     */
    public TransportEndNodeViewModel(String node, String t, String staff, String sourceId,
                                     String vehicle, String dest, String handOVer, Boolean isForce) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.sourceId = sourceId;
        this.vehicle = vehicle;
        this.dest = dest;
        this.handOVer = handOVer;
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

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getHandOVer() {
        return handOVer;
    }

    public void setHandOVer(String handOVer) {
        this.handOVer = handOVer;
    }

    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

/*
 * Holds one start-of-transport event and turns it into display strings. Node code JD05-1 maps to
 * fixed name and status labels, the timestamp t is split into date and time, and a multi-line
 * detail lists the optional fields that are set. The detail has no handover field and labels the
 * destination differently from TransportEndNodeViewModel.
 */
package com.example.wholeprocess.beanHttp.beanNodeView;

import com.example.wholeprocess.util.StringHelper;

public class TransportStartNodeViewModel {
    private String node;

    private String t;

    private String staff;
    private String dest;
    private String sourceId;
    private String vehicle;
    private Boolean isForce;

    /**
     * node must be non-null because equals is called on it; only JD05-1 gets a label, other codes
     * pass through as-is.
     */
    public String getNodeName(){
        if(node.equals("JD05-1"))
            return "出港行李开始运输";
        else
            return node;
    }

    public String getNodeLoc(){
        return "出港车辆："+vehicle;
    }

    public String getNodeStatus(){
        if(node.equals("JD05-1"))
            return "出港运输开始";
        else
            return node;
    }

    public String getNodeDate(){
        return StringHelper.getTimeString(t,"yyyy-MM-dd");
    }

    public String getNodeTime(){
        return StringHelper.getTimeString(t,"HH:mm:ss");
    }

    /**
     * The order is task id, vehicle, destination, forced-load flag, operator. Null fields are
     * skipped, and a newline goes only between entries. For example, sourceId T1 and isForce false
     * give 运送任务Id：T1\n是否强装：否.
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
                detail += ("目的地："+dest);
            else
                detail += ("\n目的地："+dest);
        }
        // Guarded against null before if(isForce) auto-unboxes it.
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
     * The parameter order (staff, dest, sourceId, vehicle) differs from the field layout of
     * TransportEndNodeViewModel; all are Strings, so a mix-up is not caught by the compiler.
     */
    public TransportStartNodeViewModel(String node, String t, String staff, String dest,
                                       String sourceId, String vehicle, Boolean isForce) {
        this.node = node;
        this.t = t;
        this.staff = staff;
        this.dest = dest;
        this.sourceId = sourceId;
        this.vehicle = vehicle;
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

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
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

    /**
     * The isForce field is exposed as the property force.
     */
    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }
}

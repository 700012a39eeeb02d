/*
 * Holds a node code, t and staff as three strings, set by the one constructor and returned
 * unchanged by the getters, with none of the label mapping or detail text that BagVipViewModel
 * builds from the same fields.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class BagMsgNodeViewModel {

    private String node;
    private String t;
    private String staff;

    public BagMsgNodeViewModel(String node, String t, String staff) {
        this.node = node;
        this.t = t;
        this.staff = staff;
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
}

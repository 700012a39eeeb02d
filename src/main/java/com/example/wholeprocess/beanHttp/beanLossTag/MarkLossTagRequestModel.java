/*
 * Carries a request to mark a lost tag: the tag, a mark time string, the staff and a list of
 * picture ids, all set by the constructor and exposed through plain getters and setters.
 */
package com.example.wholeprocess.beanHttp.beanLossTag;

import java.util.List;

public class MarkLossTagRequestModel {

    private String lossTag;
    private String markTime;
    /**
     * The list is stored by reference, so later changes made through the caller's list or through
     * getPicId show up here.
     */
    private List<String> picId;
    private String staff;

    public MarkLossTagRequestModel(String lossTag, String markTime, List<String> picId, String staff) {
        this.lossTag = lossTag;
        this.markTime = markTime;
        this.picId = picId;
        this.staff = staff;
    }

    public String getLossTag() {
        return lossTag;
    }

    public void setLossTag(String lossTag) {
        this.lossTag = lossTag;
    }

    public String getMarkTime() {
        return markTime;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public List<String> getPicId() {
        return picId;
    }

    public void setPicId(List<String> picId) {
        this.picId = picId;
    }
}

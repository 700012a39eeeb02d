/*
 * Carries one bag code, manifest code, force-load flag and staff value for a single reconfirm, all
 * set together by the constructor and read through plain accessors.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

//执行行李重新确认时传递的数据格式，bagCode(行李代码)
public class ReconfirmRequestModel {
    private String bagCode;
    private String manifestCode;
    /**
     * Boxed Boolean, so it has three states: true, false and null. Using a null value directly in
     * an if test unboxes it and throws NullPointerException, whereas
     * Boolean.TRUE.equals(forceLoad) treats null as false.
     */
    private Boolean forceLoad;
    //工作人员
    private String staff;

    public ReconfirmRequestModel(String bagCode, String manifestCode, Boolean forceLoad, String staff) {
        this.bagCode = bagCode;
        this.manifestCode = manifestCode;
        this.forceLoad = forceLoad;
        this.staff = staff;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public Boolean getForceLoad() {
        return forceLoad;
    }

    public void setForceLoad(Boolean forceLoad) {
        this.forceLoad = forceLoad;
    }
}

/*
 * Holds three strings (version, fileUid and appType) that are set together by the only
 * constructor, which takes all three. Each can then be read or replaced through its getter and
 * setter. No validation or defaults are applied, so null values pass through unchanged.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class AddAppVersionModel {
    private String version;
    private String fileUid;
    private String appType;

    public AddAppVersionModel(String version, String fileUid, String appType) {
        this.version = version;
        this.fileUid = fileUid;
        this.appType = appType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileUid() {
        return fileUid;
    }

    public void setFileUid(String fileUid) {
        this.fileUid = fileUid;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}

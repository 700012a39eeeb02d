/*
 * Read-only pair of the version text and a file uid. Both are null until assigned from outside
 * this class.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 最新 APP 版本（api/AppUpdate/GetAppVersion）
 */
public class AppVersionResponse {
    private String version;
    private String fileUid;

    public String getVersion() {
        return version;
    }

    public String getFileUid() {
        return fileUid;
    }
}

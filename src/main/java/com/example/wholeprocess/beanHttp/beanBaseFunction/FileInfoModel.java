/*
 * Read-only file id, content type and display name for one file. MyFileResult carries a list of
 * these as its result.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 上传文件信息（api/CommonFile/GetUploadFileMsg）
 */
public class FileInfoModel {
    private String fileId;
    private String contentType;
    private String displayName;

    public String getFileId() {
        return fileId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDisplayName() {
        return displayName;
    }
}

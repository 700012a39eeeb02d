/*
 * Wraps a single FileInfoModel reference, set by the constructor or setter and returned as stored,
 * without copying.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class BagPicMsgModel {
    private FileInfoModel fileInfo;

    public BagPicMsgModel(FileInfoModel fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfoModel getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoModel fileInfo) {
        this.fileInfo = fileInfo;
    }
}

/*
 * Read-only wrapper whose only content is a list of FileInfoModel, null if never assigned.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

/**
 * 文件上传结果（api/CommonFile/Upload）
 */
public class MyFileResult {
    private List<FileInfoModel> resultObj;

    public List<FileInfoModel> getResultObj() {
        return resultObj;
    }
}

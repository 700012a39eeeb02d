/*
 * Read-only error response. resultObj is kept as raw Gson JsonElement items, so the reader must
 * convert each one into a typed object.
 */
package com.example.wholeprocess.beanHttp.beanResult;

import com.google.gson.JsonElement;
import java.util.List;

/**
 * 服务器出错返回：remark 为提示，resultObj 为出错对象列表
 */
public class HttpResultObj {
    private String remark;
    private List<JsonElement> resultObj;

    public String getRemark() {
        return remark;
    }

    public List<JsonElement> getResultObj() {
        return resultObj;
    }
}

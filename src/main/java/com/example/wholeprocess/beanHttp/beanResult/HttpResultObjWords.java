/*
 * Has the same remark field as HttpResultObj, but resultObj is a single JsonElement, which may be
 * an object, an array, a primitive or JSON null.
 */
package com.example.wholeprocess.beanHttp.beanResult;

import com.google.gson.JsonElement;

/**
 * 服务器返回：remark 为文字提示，resultObj 为附带对象
 */
public class HttpResultObjWords {
    private String remark;
    private JsonElement resultObj;

    public String getRemark() {
        return remark;
    }

    public JsonElement getResultObj() {
        return resultObj;
    }
}

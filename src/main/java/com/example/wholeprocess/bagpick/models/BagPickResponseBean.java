/*
 * Reply envelope with a string result code, a message and raw JSON objects in data, which callers
 * convert one by one with Gson.
 */
package com.example.wholeprocess.bagpick.models;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * 行李查找/配载接口返回（data 按 BagPickMsgModel 或 PzMsgModel 再解析）
 */
public class BagPickResponseBean {
    private String resultcode;
    private String message;
    private List<JsonObject> data;

    public String getResultcode() {
        return resultcode;
    }

    public String getMessage() {
        return message;
    }

    public List<JsonObject> getData() {
        return data;
    }
}

/*
 * Reply envelope carrying only a string result code and a message, with no payload.
 */
package com.example.wholeprocess.bagpick.models;

/**
 * 行李查找/配载接口不带数据的返回
 */
public class BagPickResponseWithoutDataBean {
    private String resultcode;
    private String message;

    public String getResultcode() {
        return resultcode;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Immutable pair of a scanned code string and its type tag, set once in the constructor and
 * exposed only through getters.
 */
package com.example.wholeprocess.bean;

/**
 * 扫码解析出的条码及其类型（XL/BX/CK/TP/CD/AKE）
 */
public class ScanDetail {
    private String result;
    private String type;

    public ScanDetail(String result, String type) {
        this.result = result;
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }
}

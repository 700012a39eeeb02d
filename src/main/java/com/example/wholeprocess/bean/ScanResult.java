/*
 * Pairs a Boolean recognition flag with an optional ScanDetail. The one-argument constructor
 * leaves scanDetail null, so getScanDetail returns null for results built with it.
 */
package com.example.wholeprocess.bean;

/**
 * 扫码解析结果：code 表示是否识别成功
 */
public class ScanResult {
    private Boolean code;
    private ScanDetail scanDetail;

    public ScanResult(Boolean code) {
        this.code = code;
    }

    public ScanResult(Boolean code, ScanDetail scanDetail) {
        this.code = code;
        this.scanDetail = scanDetail;
    }

    public Boolean getCode() {
        return code;
    }

    public ScanDetail getScanDetail() {
        return scanDetail;
    }
}

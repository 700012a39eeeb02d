/*
 * Write-only request that pairs the scanned code with the staff member. Both are set only by the
 * constructor.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 扫码接口请求体（api/CommonScan/ScanCode）
 */
public class ScanCodeModel {
    private String code;
    private String staff;

    public ScanCodeModel(String code, String staff) {
        this.code = code;
        this.staff = staff;
    }
}

/*
 * Read-only holder of a single QR code string, null until assigned.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 板箱信息（api/CommonMsg/GetBoardMsg）
 */
public class BoardMsgModel {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}

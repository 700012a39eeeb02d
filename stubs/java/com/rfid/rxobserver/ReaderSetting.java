/*
 * Stand-in for the UR UHF SDK's com.rfid.rxobserver.ReaderSetting: the one reader's settings, filled by
 * RFIDReaderHelper when the module answers (newInstance() returns that one object).
 */
package com.rfid.rxobserver;

public class ReaderSetting {
    private static ReaderSetting sSetting;

    /** 读写器地址，0xFF 为公共地址 */
    public byte btReadId = (byte) 0xFF;
    /** 输出功率（dBm），读到功率之前为 null */
    public byte[] btAryOutputPower;

    public static synchronized ReaderSetting newInstance() {
        if (sSetting == null) {
            sSetting = new ReaderSetting();
        }
        return sSetting;
    }
}

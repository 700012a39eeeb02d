package com.example.wholeprocess.reader.helper;

/**
 * QX 读写器的设置，ReaderHelper 收到应答时更新
 */
public class ReaderSetting {
    /** 读写器地址，0xFF 为公共地址；收到读写器的功率应答后改为它的地址 */
    public byte btReadId = (byte) 0xFF;
    /** 输出功率（dBm），读到功率之前为 null */
    public byte[] btAryOutputPower;
}

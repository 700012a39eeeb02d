/*
 * Stand-in for the UR UHF SDK's com.module.interaction.ModuleConnector: the connection to the UHF module's
 * serial port, as the app holds it (implemented by com.rfid.ReaderConnector).
 */
package com.module.interaction;

import android.content.Context;

public interface ModuleConnector {
    /** 打开串口 path（波特率 baud），成功返回 true */
    boolean connectCom(String path, int baud, Context context);

    boolean isConnected();

    void disConnect(Context context);
}

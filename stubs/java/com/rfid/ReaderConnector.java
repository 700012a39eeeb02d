/*
 * Stand-in for the UR UHF SDK's com.rfid.ReaderConnector: lets the app run off the device. There is one UHF
 * module, so the connection state is shared by every ReaderConnector; connectCom always succeeds (no serial
 * port is opened) and RFIDReaderHelper answers commands only while it is connected.
 */
package com.rfid;

import android.content.Context;

import com.module.interaction.ModuleConnector;

public class ReaderConnector implements ModuleConnector {
    /** 串口是否已连接（RFIDReaderHelper 据此决定模块是否应答） */
    static volatile boolean sConnected;

    @Override
    public boolean connectCom(String path, int baud, Context context) {
        // path and baud are ignored here, whereas the SDK opens that serial port.
        sConnected = true;
        return true;
    }

    @Override
    public boolean isConnected() {
        return sConnected;
    }

    @Override
    public void disConnect(Context context) {
        sConnected = false;
        RFIDReaderHelper.getDefaultHelper().mInventoryRunning = false;
    }
}

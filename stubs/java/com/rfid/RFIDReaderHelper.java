/*
 * Stand-in for the UR UHF SDK's com.rfid.RFIDReaderHelper: lets the app run off the device. It plays the UHF
 * module behind the serial port: while a ReaderConnector is connected it keeps the output power the app sets
 * (30 dBm after power-on) and answers getOutputPower/setOutputPower like the module, a moment later on the
 * main thread: ReaderSetting.newInstance() is filled, then observers get onExeCMDStatus(cmd, 0x10).
 * No canned tags: realTimeInventory starts an inventory round, and a test (or the start command) feeds what the
 * antenna "sees" with the static hooks simulateTag(epc) (observers get onInventoryTag) and
 * simulateInventoryEnd() (the round ends, observers get onInventoryTagEnd). Both call the observers on the
 * calling thread and return false, delivering nothing, when no round is running.
 */
package com.rfid;

import android.os.Handler;
import android.os.Looper;

import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.Observable;

public class RFIDReaderHelper extends Observable {
    private static final byte CMD_SET_OUTPUT_POWER = 0x76;
    private static final byte CMD_GET_OUTPUT_POWER = 0x77;
    private static final byte STATUS_SUCCESS = 0x10;
    private static final byte POWER_ON_OUTPUT_POWER = 30;

    private static RFIDReaderHelper sHelper;

    /** 模块当前的输出功率（dBm） */
    private volatile byte mOutputPower = POWER_ON_OUTPUT_POWER;
    /** 是否有一轮盘存在进行 */
    volatile boolean mInventoryRunning;

    public static synchronized RFIDReaderHelper getDefaultHelper() {
        if (sHelper == null) {
            sHelper = new RFIDReaderHelper();
        }
        return sHelper;
    }

    public void registerObserver(RXObserver observer) {
        addObserver(observer);
    }

    public void unRegisterObserver(RXObserver observer) {
        deleteObserver(observer);
    }

    /** 开始一轮实时盘存 */
    public void realTimeInventory(byte btReadId, byte btRepeat) {
        // btReadId and btRepeat are ignored and no command goes to a module; tags only arrive
        // through simulateTag.
        if (ReaderConnector.sConnected) {
            mInventoryRunning = true;
        }
    }

    public void getOutputPower(final byte btReadId) {
        if (!ReaderConnector.sConnected) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReaderSetting setting = ReaderSetting.newInstance();
                setting.btReadId = btReadId;
                setting.btAryOutputPower = new byte[]{mOutputPower};
                notifyEvent(new byte[]{CMD_GET_OUTPUT_POWER, STATUS_SUCCESS});
            }
        });
    }

    public void setOutputPower(final byte btReadId, final byte btOutputPower) {
        if (!ReaderConnector.sConnected) {
            return;
        }
        mOutputPower = btOutputPower;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReaderSetting setting = ReaderSetting.newInstance();
                setting.btReadId = btReadId;
                setting.btAryOutputPower = new byte[]{btOutputPower};
                notifyEvent(new byte[]{CMD_SET_OUTPUT_POWER, STATUS_SUCCESS});
            }
        });
    }

    /** 测试用：当前一轮盘存读到 EPC 为 epc 的标签 */
    public static boolean simulateTag(String epc) {
        RFIDReaderHelper helper = getDefaultHelper();
        if (!ReaderConnector.sConnected || !helper.mInventoryRunning) {
            return false;
        }
        RXInventoryTag tag = new RXInventoryTag();
        tag.strEPC = epc;
        helper.notifyEvent(tag);
        return true;
    }

    /** 测试用：当前一轮盘存结束 */
    public static boolean simulateInventoryEnd() {
        RFIDReaderHelper helper = getDefaultHelper();
        if (!ReaderConnector.sConnected || !helper.mInventoryRunning) {
            return false;
        }
        helper.mInventoryRunning = false;
        helper.notifyEvent(new RXInventoryTag.RXInventoryTagEnd());
        return true;
    }

    private void notifyEvent(Object event) {
        setChanged();
        notifyObservers(event);
    }
}

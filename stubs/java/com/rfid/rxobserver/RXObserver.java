/*
 * Stand-in for the UR UHF SDK's com.rfid.rxobserver.RXObserver: the app subclasses it and overrides the
 * callbacks it needs. RFIDReaderHelper (an Observable) calls update() with the event, which goes to its callback:
 * an RXInventoryTag to onInventoryTag, an RXInventoryTag.RXInventoryTagEnd to onInventoryTagEnd, and
 * byte[]{cmd, status} to onExeCMDStatus.
 */
package com.rfid.rxobserver;

import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.Observable;
import java.util.Observer;

public abstract class RXObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof RXInventoryTag) {
            onInventoryTag((RXInventoryTag) arg);
        } else if (arg instanceof RXInventoryTag.RXInventoryTagEnd) {
            onInventoryTagEnd((RXInventoryTag.RXInventoryTagEnd) arg);
        } else if (arg instanceof byte[]) {
            byte[] cmdStatus = (byte[]) arg;
            onExeCMDStatus(cmdStatus[0], cmdStatus[1]);
        }
    }

    /** 读到一张标签 */
    protected void onInventoryTag(RXInventoryTag tag) {
    }

    /** 一轮盘存结束 */
    protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
    }

    /** 命令执行完毕：cmd 为命令码（0x76 设置功率，0x77 读取功率），status 为状态码（0x10 成功） */
    protected void onExeCMDStatus(byte cmd, byte status) {
    }
}

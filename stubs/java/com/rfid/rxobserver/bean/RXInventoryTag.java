/*
 * Stand-in for the UR UHF SDK's com.rfid.rxobserver.bean.RXInventoryTag: one tag read during an inventory,
 * handed to RXObserver.onInventoryTag; RXInventoryTagEnd marks the end of an inventory round.
 */
package com.rfid.rxobserver.bean;

public class RXInventoryTag {
    /** EPC 号（十六进制字符串） */
    public String strEPC;

    /** 一轮盘存结束 */
    public static class RXInventoryTagEnd {
    }
}

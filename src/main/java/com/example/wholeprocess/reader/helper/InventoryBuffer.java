/*
 * Shared inventory settings and results. clearInventoryPar returns the settings to one repeat, no
 * antennas and both loop flags off. clearInventoryRealResult empties only the tag list, so
 * settings and results can be reset separately.
 */
package com.example.wholeprocess.reader.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * QX 读写器实时盘存的参数与结果（只在主线程读写）
 */
public class InventoryBuffer {
    /** 读到的标签，每个 EPC 一项 */
    public List<InventoryTagMap> lsTagList = new ArrayList<>();
    /** 轮流盘存的天线号 */
    public List<Byte> lAntenna = new ArrayList<>();
    /** 每轮的重复次数 */
    public byte btRepeat = 1;
    /** 是否循环实时盘存 */
    public boolean bLoopInventoryReal;
    /** 是否循环定制会话盘存；本库只做实时盘存，此项只能为 false */
    public boolean bLoopCustomizedSession;

    /** 一张标签 */
    public static class InventoryTagMap {
        public String strEPC;
    }

    /** 清空盘存参数 */
    public void clearInventoryPar() {
        lAntenna.clear();
        btRepeat = 1;
        bLoopInventoryReal = false;
        bLoopCustomizedSession = false;
    }

    /** 清空读到的标签 */
    public void clearInventoryRealResult() {
        // The list object stays the same and is only emptied, so anyone holding a reference to it
        // sees the change.
        lsTagList.clear();
    }
}

/*
 * One shared helper owns the current ReaderBase, ReaderSetting and InventoryBuffer. setReader
 * swaps the reader, and each reply is posted to the main looper, so onResponse and what it calls
 * run there. A looped inventory is driven by replies. The caller fills lAntenna, sets
 * bLoopInventoryReal and the flag, and calls runLoopInventroy once. Each empty end-of-round reply
 * then starts the next round on the next antenna, until the flag or the loop setting is off.
 */
package com.example.wholeprocess.reader.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.wholeprocess.reader.base.ReaderBase;
import com.example.wholeprocess.reader.tools.Beeper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * QX 读写器：接在串口的两个流上（setReader），把读写器的应答写进 ReaderSetting / InventoryBuffer。
 * 应答在读线程上解析，再到主线程更新（界面线程同时在读 lsTagList）：
 * <ul>
 * <li>功率应答（0x77 读取、0x76 设置成功）：更新 ReaderSetting 后发本地广播
 * {@link #BROADCAST_REFRESH_READER_SETTING}，extra "cmd" 为命令码</li>
 * <li>标签：EPC 未读过则加进 lsTagList，并按 Beeper 的模式提示</li>
 * <li>一轮盘存结束：仍在循环盘存（setInventoryFlag(true) 且 bLoopInventoryReal）则开始下一轮</li>
 * </ul>
 * 协议见 ReaderBase。
 */
public class ReaderHelper {
    private static final String TAG = "ReaderHelper";
    private static final String BROADCAST_REFRESH_READER_SETTING = "com.reader.helper.refresh.readerSetting";

    private static ReaderHelper sHelper;

    private ReaderBase mReader;
    private final ReaderSetting m_curReaderSetting = new ReaderSetting();
    private final InventoryBuffer m_curInventoryBuffer = new InventoryBuffer();
    private boolean mInventoryFlag;
    /** 盘存开始后读到标签的次数（含重复） */
    private int mInventoryTotal;
    /** 下一轮用 lAntenna 里的第几个天线 */
    private int mAntennaIndex;

    /**
     * synchronized so two threads calling first at the same time get the same instance.
     */
    public static synchronized ReaderHelper getDefaultHelper() {
        if (sHelper == null) {
            sHelper = new ReaderHelper();
        }
        return sHelper;
    }

    /** 接上串口；原来的读写器不再读应答 */
    public void setReader(InputStream in, OutputStream out) {
        if (mReader != null) {
            // The old reader's thread is asked to stop before the new reader's constructor starts
            // its own read thread.
            mReader.signOut();
        }
        mReader = new ReaderBase(in, out) {
            @Override
            protected void analyData(final byte btReadId, final byte btCmd, final byte[] btAryData) {
                // A Handler on the main looper moves each parsed frame off the read thread. The
                // data array is a fresh copy from takeFrames, so posting it without copying again
                // is enough.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(btReadId, btCmd, btAryData);
                    }
                });
            }
        };
    }

    public ReaderBase getReader() {
        return mReader;
    }

    public ReaderSetting getCurReaderSetting() {
        return m_curReaderSetting;
    }

    public InventoryBuffer getCurInventoryBuffer() {
        return m_curInventoryBuffer;
    }

    /** 盘存开关 */
    public void setInventoryFlag(boolean flag) {
        mInventoryFlag = flag;
    }

    public void clearInventoryTotal() {
        mInventoryTotal = 0;
    }

    /** 盘存开着且循环实时盘存时，用下一个天线开始一轮实时盘存 */
    public void runLoopInventroy() {
        List<Byte> antennas = m_curInventoryBuffer.lAntenna;
        // Returns quietly when there is no reader, the flag or loop setting is off, or there are
        // no antennas. In that case an end-of-round reply ends the loop.
        if (mReader == null || !mInventoryFlag || !m_curInventoryBuffer.bLoopInventoryReal || antennas.isEmpty()) {
            return;
        }
        // Wraps round the antenna list. With three antennas the index goes 0, 1, 2 and then back
        // to 0. It also covers a list that got shorter between rounds.
        if (mAntennaIndex >= antennas.size()) {
            mAntennaIndex = 0;
        }
        byte antenna = antennas.get(mAntennaIndex++);
        mReader.realTimeInventory(m_curReaderSetting.btReadId, antenna, m_curInventoryBuffer.btRepeat);
    }

    private void onResponse(byte btReadId, byte btCmd, byte[] btAryData) {
        switch (btCmd) {
            case ReaderBase.CMD_GET_OUTPUT_POWER:
                if (btAryData.length > 0) {
                    // Uses the replying reader's address from now on, so later commands, including
                    // each inventory round, go to that reader instead of the public address.
                    m_curReaderSetting.btReadId = btReadId;
                    m_curReaderSetting.btAryOutputPower = btAryData;
                    refreshReaderSetting(btCmd);
                }
                break;
            case ReaderBase.CMD_SET_OUTPUT_POWER:
                // Success needs exactly one status byte equal to 0x10. ReaderSetting is not
                // changed here; only the broadcast with cmd 0x76 is sent.
                if (btAryData.length == 1 && btAryData[0] == ReaderBase.STATUS_SUCCESS) {
                    refreshReaderSetting(btCmd);
                } else {
                    Log.i(TAG, "set output power failed");
                }
                break;
            case ReaderBase.CMD_REAL_TIME_INVENTORY:
                // At least an antenna byte plus two EPC bytes. toHex starts at index 1 to skip the
                // antenna, so data 01 E2 00 gives "E200". Replies one or two bytes long are
                // ignored.
                if (btAryData.length >= 3) {
                    addTag(toHex(btAryData, 1));
                } else if (btAryData.length == 0) {
                    Log.i(TAG, "inventory round end, total " + mInventoryTotal);
                    runLoopInventroy();
                }
                break;
            default:
                Log.i(TAG, "unknown cmd " + btCmd);
                break;
        }
    }

    private void addTag(String epc) {
        // Counts and beeps on every read, duplicates included. The list is then searched in order,
        // and an EPC already present is not added again.
        mInventoryTotal++;
        Beeper.beep();
        for (InventoryBuffer.InventoryTagMap tag : m_curInventoryBuffer.lsTagList) {
            if (tag.strEPC.equals(epc)) {
                return;
            }
        }
        InventoryBuffer.InventoryTagMap tag = new InventoryBuffer.InventoryTagMap();
        tag.strEPC = epc;
        m_curInventoryBuffer.lsTagList.add(tag);
    }

    private void refreshReaderSetting(byte btCmd) {
        // Without an application context the setting is still updated, but no broadcast is sent.
        Context context = application();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(BROADCAST_REFRESH_READER_SETTING);
        // Sent as a byte extra, so receivers must read it with getByteExtra.
        intent.putExtra("cmd", btCmd);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static String toHex(byte[] data, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < data.length; i++) {
            // Two uppercase hex digits for each byte, with a leading zero where needed; a byte of
            // 10 becomes "0A".
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /** 调用方不传 Context，用进程的 Application */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.i(TAG, "no application: " + e.getMessage());
            return null;
        }
    }
}

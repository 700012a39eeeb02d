/*
 * Sending is synchronous on the calling thread, and receiving happens on a daemon thread started
 * by the constructor. That thread appends each read to a growing buffer. takeFrames passes every
 * complete, valid frame to analyData and keeps the tail that is not yet complete. Reading stops on
 * an IOException, at end of stream, or when signOut has set the interrupt flag, which is checked
 * before each read.
 */
package com.example.wholeprocess.reader.base;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * QX 超高频读写器的串口协议：按帧发命令；后台线程从输入流读应答，拆出完整的帧交给 analyData。
 * <p>
 * 帧（两个方向相同）：0xA0 | len | addr | cmd | data... | check
 * <ul>
 * <li>len：len 之后的字节数（addr + cmd + data + check），至少 3</li>
 * <li>addr：读写器地址，0xFF 为公共地址</li>
 * <li>check：前面各字节之和取负，整帧之和按 256 取模为 0</li>
 * </ul>
 * 命令与应答：
 * <ul>
 * <li>0x76 设置输出功率：data = [功率 dBm]；应答 data = [状态]，0x10 为成功</li>
 * <li>0x77 读取输出功率：data 为空；应答 data = [功率 dBm]</li>
 * <li>0x89 实时盘存：data = [天线号, 重复次数]；每读到一张标签应答一帧 data = [天线号, EPC...]（EPC 至少 2 字节），
 * 一轮结束应答一帧 data 为空</li>
 * </ul>
 * 校验不对的帧丢弃，从下一个字节重新找帧头。
 */
public abstract class ReaderBase {
    private static final String TAG = "ReaderBase";

    public static final byte HEAD = (byte) 0xA0;
    public static final byte CMD_SET_OUTPUT_POWER = 0x76;
    public static final byte CMD_GET_OUTPUT_POWER = 0x77;
    public static final byte CMD_REAL_TIME_INVENTORY = (byte) 0x89;
    public static final byte STATUS_SUCCESS = 0x10;

    private final InputStream mInput;
    private final OutputStream mOutput;
    private final Thread mReadThread;

    /** 接好串口的两个流，并开始读应答 */
    public ReaderBase(InputStream in, OutputStream out) {
        mInput = in;
        mOutput = out;
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "QX-reader");
        // As a daemon, a read blocked on the serial stream does not keep the process from exiting.
        mReadThread.setDaemon(true);
        mReadThread.start();
    }

    /** 收到一帧完整的应答（在读线程上调用） */
    protected abstract void analyData(byte btReadId, byte btCmd, byte[] btAryData);

    /** 停止读应答（换用新的串口时调用） */
    public void signOut() {
        mReadThread.interrupt();
    }

    public void getOutputPower(byte btReadId) {
        sendMessage(btReadId, CMD_GET_OUTPUT_POWER, new byte[0]);
    }

    public void setOutputPower(byte btReadId, byte btOutputPower) {
        sendMessage(btReadId, CMD_SET_OUTPUT_POWER, new byte[]{btOutputPower});
    }

    public void realTimeInventory(byte btReadId, byte btAntenna, byte btRepeat) {
        sendMessage(btReadId, CMD_REAL_TIME_INVENTORY, new byte[]{btAntenna, btRepeat});
    }

    private void sendMessage(byte btReadId, byte btCmd, byte[] btAryData) {
        // The frame adds five bytes to the data: head, len, addr, cmd and check. For example,
        // getOutputPower(0xFF) gives A0 03 FF 77 and a check byte of E7.
        byte[] frame = new byte[btAryData.length + 5];
        frame[0] = HEAD;
        frame[1] = (byte) (btAryData.length + 3);
        frame[2] = btReadId;
        frame[3] = btCmd;
        System.arraycopy(btAryData, 0, frame, 4, btAryData.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // Bytes are summed as signed values. Only the low eight bits matter, because the
            // negation and the byte cast keep the sum mod 256. In the example, -96 + 3 - 1 + 119 =
            // 25, and (byte) -25 is 0xE7.
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        try {
            // Locks on the stream so frames sent at the same time from different threads cannot
            // interleave their bytes.
            synchronized (mOutput) {
                mOutput.write(frame);
                mOutput.flush();
            }
        } catch (IOException e) {
            // A failed write is only logged; the caller is not told, and no reply for that command
            // will come.
            Log.e(TAG, "send failed", e);
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[0];
        byte[] chunk = new byte[256];
        while (!Thread.currentThread().isInterrupted()) {
            int n;
            try {
                n = mInput.read(chunk);
            } catch (IOException e) {
                Log.i(TAG, "read stopped: " + e.getMessage());
                return;
            }
            if (n < 0) {
                return;
            }
            // Grows the buffer by n and copies the new bytes to its end, after any tail left over
            // from the last call.
            buffer = Arrays.copyOf(buffer, buffer.length + n);
            System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
            buffer = takeFrames(buffer);
        }
    }

    /** 从 buffer 里取出所有完整的帧交给 analyData，返回剩下的字节 */
    private byte[] takeFrames(byte[] buffer) {
        int start = 0;
        // Two bytes are the least needed to check the head and read len.
        while (buffer.length - start >= 2) {
            int len = buffer[start + 1] & 0xff;
            // Resyncs one byte at a time. A byte that is not 0xA0, or a len below 3 (too short for
            // addr, cmd and check), cannot start a frame.
            if (buffer[start] != HEAD || len < 3) {
                start++;
                continue;
            }
            // A whole frame is len + 2 bytes, so len 3 needs 5 bytes. If fewer have arrived, stop
            // and keep them for the next read.
            if (buffer.length - start < len + 2) {
                break;
            }
            int sum = 0;
            for (int i = start; i < start + len + 2; i++) {
                sum += buffer[i];
            }
            // A bad sum also moves only one byte ahead, so a real head inside the rejected bytes
            // can still be found.
            if ((sum & 0xff) != 0) {
                Log.i(TAG, "bad checksum, skip");
                start++;
                continue;
            }
            // Data runs from just after cmd up to, but not including, the check byte. With len 4
            // that is one byte; with len 3 it is empty.
            byte[] data = Arrays.copyOfRange(buffer, start + 4, start + len + 1);
            analyData(buffer[start + 2], buffer[start + 3], data);
            start += len + 2;
        }
        // The unread tail, from the first byte not consumed, becomes the buffer for the next read.
        return Arrays.copyOfRange(buffer, start, buffer.length);
    }
}

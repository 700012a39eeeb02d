/*
 * Stand-in for the QX device SDK's com.nativec.tools.SerialPort: lets the app run off the device. No device file
 * is opened; the port is two in-memory pipes, so the QX reader library can be driven as over the real port:
 * getInputStream() gives what the reader "answers", getOutputStream() takes the commands the app writes
 * (writes never block; reads wait until there are bytes). close() ends both: reads then reach the end of the
 * stream, writes fail.
 * Test hooks: SerialPort.getLastOpened() is the port opened last; feed(bytes) puts the reader's response bytes
 * into its input side, takeWritten() returns (and removes) the command bytes the app wrote so far.
 */
package com.nativec.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialPort {
    private static SerialPort sLastOpened;

    /** 读写器 → 应用 */
    private final Pipe mFromReader = new Pipe();
    /** 应用 → 读写器 */
    private final Pipe mToReader = new Pipe();

    /**
     * device, baudrate and flags are ignored and nothing is thrown, whereas the device SDK opens
     * that device file at that baud rate.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        synchronized (SerialPort.class) {
            sLastOpened = this;
        }
    }

    public InputStream getInputStream() {
        return mFromReader.in;
    }

    public OutputStream getOutputStream() {
        return mToReader.out;
    }

    public void close() {
        mFromReader.close();
        mToReader.close();
    }

    /** 测试用：最后打开的串口 */
    public static synchronized SerialPort getLastOpened() {
        return sLastOpened;
    }

    /** 测试用：读写器发来的字节 */
    public void feed(byte[] data) {
        mFromReader.write(data, 0, data.length);
    }

    /** 测试用：取走应用至今写出的字节 */
    public byte[] takeWritten() {
        return mToReader.takeAll();
    }

    /** 单向字节管道：写不阻塞，读在没有字节时等待（线程被中断时抛 InterruptedIOException） */
    private static final class Pipe {
        private byte[] mData = new byte[0];
        private boolean mClosed;

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return Pipe.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return Pipe.this.read(b, off, len);
            }

            @Override
            public int available() {
                synchronized (Pipe.this) {
                    return mData.length;
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (mClosed) {
                        throw new IOException("serial port closed");
                    }
                    Pipe.this.write(b, off, len);
                }
            }
        };

        synchronized void write(byte[] b, int off, int len) {
            byte[] data = Arrays.copyOf(mData, mData.length + len);
            System.arraycopy(b, off, data, mData.length, len);
            mData = data;
            notifyAll();
        }

        synchronized int read(byte[] b, int off, int len) throws InterruptedIOException {
            if (len == 0) {
                return 0;
            }
            while (mData.length == 0 && !mClosed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("serial port read interrupted");
                }
            }
            if (mData.length == 0) {
                return -1;
            }
            int n = Math.min(len, mData.length);
            System.arraycopy(mData, 0, b, off, n);
            mData = Arrays.copyOfRange(mData, n, mData.length);
            return n;
        }

        synchronized void close() {
            mClosed = true;
            notifyAll();
        }

        synchronized byte[] takeAll() {
            byte[] data = mData;
            mData = new byte[0];
            return data;
        }
    }
}

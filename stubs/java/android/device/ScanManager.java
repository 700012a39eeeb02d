/*
 * Stand-in for the Urovo device SDK's android.device.ScanManager: lets the app run off the device.
 * It keeps the one optical scanner's state the way the device does (shared by every ScanManager object):
 * power (open/closed), decoding on/off, output mode and trigger mode, starting as a device after power-on
 * (closed, keyboard output, HOST trigger).
 * On the device a decoded barcode arrives as the system broadcast android.intent.ACTION_DECODE_DATA
 * (extras barcode byte[], length int, barcode_string String); the stand-in has no canned data: tests send
 * that broadcast themselves.
 * Test hooks: setScannerAvailable(false) makes openScanner() fail like a device whose scan engine does not
 * answer; isDecoding() tells whether a decode is on (startDecode until stopDecode/closeScanner); reset() puts
 * the scanner back to its power-on state.
 */
package android.device;

import android.device.scanner.configuration.Triggering;

public class ScanManager {
    /** getParameterString 的参数编号：广播的 action 名、条码字符串的 extra 名 */
    private static final int WEDGE_INTENT_ACTION_NAME = 200000;
    private static final int WEDGE_INTENT_DATA_STRING_TAG = 200002;
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_STRING_TAG = "barcode_string";

    private static boolean sAvailable = true;
    private static boolean sOpened;
    private static boolean sDecoding;
    /** 0：广播输出，1：键盘输出 */
    private static int sOutputMode;
    private static Triggering sTriggerMode;

    static {
        reset();
    }

    /** 测试用：扫描头能否打开 */
    public static synchronized void setScannerAvailable(boolean available) {
        sAvailable = available;
    }

    /** 测试用：是否正在解码 */
    public static synchronized boolean isDecoding() {
        return sDecoding;
    }

    /** 测试用：回到开机状态（关闭、键盘输出、HOST 触发） */
    public static synchronized void reset() {
        sOpened = false;
        sDecoding = false;
        sOutputMode = 1;
        sTriggerMode = Triggering.HOST;
    }

    public boolean getScannerState() {
        synchronized (ScanManager.class) {
            return sOpened;
        }
    }

    public boolean openScanner() {
        synchronized (ScanManager.class) {
            sOpened = sAvailable;
            return sOpened;
        }
    }

    public boolean closeScanner() {
        synchronized (ScanManager.class) {
            sDecoding = false;
            sOpened = false;
            return true;
        }
    }

    public boolean startDecode() {
        synchronized (ScanManager.class) {
            if (!sOpened) {
                return false;
            }
            sDecoding = true;
            return true;
        }
    }

    public boolean stopDecode() {
        synchronized (ScanManager.class) {
            sDecoding = false;
            return sOpened;
        }
    }

    /** 条码类型全开：替身不区分条码类型，无状态可存 */
    public void enableAllSymbologies(boolean enable) {
    }

    public int getOutputMode() {
        synchronized (ScanManager.class) {
            return sOutputMode;
        }
    }

    public boolean switchOutputMode(int mode) {
        synchronized (ScanManager.class) {
            if (mode != 0 && mode != 1) {
                return false;
            }
            sOutputMode = mode;
            return true;
        }
    }

    public Triggering getTriggerMode() {
        synchronized (ScanManager.class) {
            return sTriggerMode;
        }
    }

    public void setTriggerMode(Triggering mode) {
        synchronized (ScanManager.class) {
            sTriggerMode = mode;
        }
    }

    /** 按参数编号取设备参数；只认广播 action 名和条码字符串 extra 名，其它编号返回 "" */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == WEDGE_INTENT_ACTION_NAME) {
                values[i] = ACTION_DECODE;
            } else if (ids[i] == WEDGE_INTENT_DATA_STRING_TAG) {
                values[i] = BARCODE_STRING_TAG;
            } else {
                // Any other parameter id gives an empty string in this stub, whereas the device
                // SDK returns that parameter's configured value.
                values[i] = "";
            }
        }
        return values;
    }
}

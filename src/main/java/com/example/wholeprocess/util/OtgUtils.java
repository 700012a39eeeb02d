/*
 * Switches the UHF module's power by writing one ASCII '1' or '0' to the GPIO 53 value file. A
 * failure to open, write or close is logged at info level and swallowed, so callers receive no
 * sign that it failed.
 */
package com.example.wholeprocess.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * UR 设备 UHF 模块的电源：写 sysfs 的 GPIO 文件（"1" 上电，"0" 断电）。
 * 不在设备上时文件不存在，只记日志。
 */
public class OtgUtils {
    private static final String TAG = "OtgUtils";
    private static final String GPIO_53C = "/sys/class/gpio/gpio53/value";

    public static void set53CGPIOEnabled(boolean enable) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(GPIO_53C);
            // write(int) writes the low byte, which here is the character code.
            out.write(enable ? '1' : '0');
        } catch (IOException e) {
            Log.i(TAG, "set " + GPIO_53C + " failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.i(TAG, "close " + GPIO_53C + " failed: " + e.getMessage());
                }
            }
        }
    }
}

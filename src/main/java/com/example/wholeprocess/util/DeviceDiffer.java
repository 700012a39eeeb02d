package com.example.wholeprocess.util;

import android.os.Build;

import java.util.Locale;

/**
 * 判断手持设备的型号系列，决定用哪套扫描头 / UHF 读写器：
 * Build.MANUFACTURER、Build.BRAND、Build.MODEL 中任一项（不分大小写）
 * 含 "UROVO" 或 "UBX" 为 "UR"（优博讯），否则含 "QX" 为 "QX"，都不含为 "DK"（无扫描硬件）。
 */
public class DeviceDiffer {

    public static String checkDevice() {
        String[] fields = {Build.MANUFACTURER, Build.BRAND, Build.MODEL};
        String device = "DK";
        // UR returns at once, even if an earlier field matched QX, so UR takes priority.
        for (String field : fields) {
            String name = field == null ? "" : field.toUpperCase(Locale.ROOT);
            if (name.contains("UROVO") || name.contains("UBX")) {
                return "UR";
            }
            if (name.contains("QX")) {
                device = "QX";
            }
        }
        return device;
    }
}

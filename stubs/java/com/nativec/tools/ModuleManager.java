/*
 * Stand-in for the QX device SDK's com.nativec.tools.ModuleManager: switches the UHF module's power. Off the
 * device it only keeps the state the app set; getUHFStatus() (a test hook) reads it back.
 */
package com.nativec.tools;

public class ModuleManager {
    private static ModuleManager sManager;

    private boolean mUHFStatus;

    public static synchronized ModuleManager newInstance() {
        if (sManager == null) {
            sManager = new ModuleManager();
        }
        return sManager;
    }

    /** 打开（true）或关闭（false）UHF 模块电源 */
    public boolean setUHFStatus(boolean status) {
        mUHFStatus = status;
        // Always reports success, because no power is switched here as it is on the device.
        return true;
    }

    /** 测试用：UHF 模块电源是否打开 */
    public boolean getUHFStatus() {
        return mUHFStatus;
    }
}

/*
 * Stand-in for the Urovo device SDK's android.device.scanner.configuration.Triggering: the optical scanner's
 * trigger mode, read and set through android.device.ScanManager.
 */
package android.device.scanner.configuration;

public enum Triggering {
    /** 由扫描键（或 startDecode）触发一次扫描，设备出厂时的模式 */
    HOST,
    /** 连续扫描 */
    CONTINUOUS
}

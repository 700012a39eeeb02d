/*
 * String constants naming permissions, grouped by business area; each value is spelled exactly
 * like its constant name.
 */
package com.example.wholeprocess.Login;

//权限名称常量
public class Claims {
    //行包分拣
    public static final String BagPick_Leader = "BagPick_Leader";
    public static final String BagPick_PZHF = "BagPick_PZHF";
    public static final String BagPick_ZJHF = "BagPick_ZJHF";
    public static final String BagPick_ZX = "BagPick_ZX";

    /**
     * This group and the one below use an APP_ prefix, unlike the BagPick_ group above.
     */
    public static final String APP_GROUND_LOAD = "APP_GROUND_LOAD";
    public static final String APP_GROUND_BAG = "APP_GROUND_BAG";
    public static final String APP_KGSB = "APP_KGSB";
    public static final String APP_COMMON = "APP_COMMON";

    /**
     * APP_AIR_SERVICE heads a group whose other names extend it with a suffix.
     */
    public static final String APP_AIR_SERVICE = "APP_AIR_SERVICE";
    public static final String APP_AIR_SERVICE_ZHIJI = "APP_AIR_SERVICE_ZHIJI";
    public static final String APP_AIR_SERVICE_XINGCHA = "APP_AIR_SERVICE_XINGCHA";
    public static final String APP_AIR_SERVICE_PUTONG = "APP_AIR_SERVICE_PUTONG";

}

/*
 * Reads this app's package details and some device identifiers. The version getters share one
 * lookup of the app's own package and fall back to an empty string or zero when it fails. The
 * telephony getters return an empty string when the service is missing, and the Build getters
 * return static fields.
 */
package com.lorsanex.xana.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 应用和设备信息
 */
public class Tool {

    /**
     * Flags 0 asks for basic package data only; null means the app's own package was not found, so
     * each caller must handle it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 应用的版本名
     */
    public static String getAPPVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 应用的版本号
     */
    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 设备号；没有读取手机状态的权限或取不到时返回空串
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null id both become an empty string; a missing phone-state
            // permission throws SecurityException, which is handled below.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 运营商名称
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getMOBILE_MODEL() {
        return Build.MODEL;
    }

    public static String getSYSTEM() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}

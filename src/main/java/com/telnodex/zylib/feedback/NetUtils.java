/*
 * Reports the network type and the SIM operator for the feedback form, using ConnectivityManager
 * and TelephonyManager, with fallbacks when a service or value is absent.
 */
package com.telnodex.zylib.feedback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络信息：反馈表单的 net 字段
 */
public class NetUtils {

    /**
     * 网络类型：0 无网络，1 WiFi（及其他非移动网络），2/3/4/5 为 2G/3G/4G/5G。
     * Uses only ConnectivityManager (ACCESS_NETWORK_STATE); an unknown mobile type counts as 4G.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network not yet connected all
        // give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any non-mobile transport, such as Wi-Fi or Ethernet, gives 1 without looking at the
        // subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Mobile subtypes map to generations: GPRS or EDGE give 2, UMTS or HSPA give 3, and NR
        // gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // LTE lands here too, as does any subtype not listed, unknown included.
            default:
                return 4;
        }
    }

    /**
     * SIM 卡运营商名称，没有时为 ""
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        // Null from a missing service or operator becomes "", so callers never get null.
        return name == null ? "" : name;
    }
}

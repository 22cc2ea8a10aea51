/*
 * Reads device identifiers and build details as strings: the model, brand and OS release, the
 * telephony device id, the Android ID and the Wi-Fi MAC address.
 */
package com.sybetro.loan.cash.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

public class DeviceInfo {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The telephony device id (IMEI). */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On newer Android versions this throws a SecurityException unless the phone-state
        // permission has been granted.
        return tm.getDeviceId();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Wi-Fi interface's hardware address, or "" when there is none. */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface and an interface with no hardware address both end up as
            // "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two uppercase hex digits, joined by colons. For example, bytes
                // 0x0A and 0xFF give "0A:FF", because %02X prints a negative byte as its unsigned
                // value.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

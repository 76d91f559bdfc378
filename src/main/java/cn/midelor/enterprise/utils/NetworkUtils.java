/*
 * Reads the wlan0 hardware address as colon-separated lowercase hex. It also reports whether the
 * active network is connected or merely available, both through ConnectivityManager's active
 * NetworkInfo.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络状态
 */
public class NetworkUtils {
    /**
     * 本机 WLAN 网卡的 MAC 地址（如 "0a:1b:2c:3d:4e:5f"），取不到时返回 ""
     */
    public static String getLocalMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                // Only the interface named wlan0 is used; without one the result is "".
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    // If the interface is found but has no readable address, the result is also
                    // "".
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x formats a negative byte as its unsigned value, so 0xAB prints as "ab"
                    // rather than with a sign.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // A failure while listing interfaces, including a null enumeration, is logged and
            // gives "".
            Logger.i(e);
        }
        return "";
    }

    /**
     * 当前是否已连上网络
     */
    public static boolean isNetWorkValid(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected means traffic can pass now, so a network that is still connecting gives
        // false here.
        return info != null && info.isConnected();
    }

    /**
     * 当前是否有可用网络（连接中或已连接）
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isAvailable can be true while a network is still connecting, so this check is looser
        // than isNetWorkValid.
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // A missing ConnectivityManager counts as no network.
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}

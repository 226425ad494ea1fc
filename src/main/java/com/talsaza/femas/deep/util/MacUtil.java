/*
 * Reads a hardware address as colon-separated upper-case hex. It tries the interface that holds a
 * given IP first and falls back to wlan0. Each step's result is recorded in a map the caller
 * supplies, so the caller can diagnose a failure.
 */
package com.talsaza.femas.deep.util;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;

public class MacUtil {

    public static String getMacAddress(Context context, String ip) {
        // This overload discards the record of attempts.
        return getMacAddress(context, ip, new HashMap<>());
    }

    /**
     * The MAC of the interface holding {@code ip}, else of wlan0; "" when neither can be read.
     * Each attempt's outcome is added to {@code tried}.
     */
    public static String getMacAddress(Context context, String ip, HashMap<String, Object> tried) {
        String mac = "";
        try {
            if (!TextUtils.isEmpty(ip)) {
                mac = format(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
            }
            // This entry is recorded even when ip is empty, with an empty string as its value.
            tried.put("macByIp", mac);
            if (mac.isEmpty()) {
                mac = format(NetworkInterface.getByName("wlan0"));
                tried.put("macByWlan0", mac);
            }
        } catch (Exception e) {
            // An exception in either lookup, for example an ip that cannot be resolved, leaves mac
            // as "".
            tried.put("macError", e.toString());
        }
        return mac;
    }

    private static String format(NetworkInterface ni) throws Exception {
        // A null interface and a null or empty hardware address both give "".
        byte[] bytes = ni == null ? null : ni.getHardwareAddress();
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X pads each byte to two digits and treats it as unsigned, so the bytes 0x0A and
            // 0xFF give "0A:FF".
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

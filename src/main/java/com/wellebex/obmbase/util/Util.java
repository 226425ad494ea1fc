/*
 * Static helpers for the page: a per-installation id, a JSON snapshot of device, app and network
 * facts, the app uid, and birthdays from OCR turned into eight-digit form. getSysInfo calls
 * getUniqueId, so the first info request also creates the id.
 */
package com.wellebex.obmbase.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.UUID;

public class Util {

    /** An id made once per installation and kept in the SDK's preferences. */
    public static synchronized String getUniqueId(Activity activity) {
        // The default "" means no id yet; preferences hold only text, so the cast holds.
        String id = (String) SharedPreferencesUtils.getParam(activity, "uniqueId", "");
        if (id.isEmpty()) {
            // Gives 32 hex characters, a random UUID with its dashes removed. The synchronized
            // method keeps two first calls from storing different ids.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtils.setParam(activity, "uniqueId", id);
        }
        return id;
    }

    /** The device, system, app and network facts the page shows or logs. */
    public static JSONObject getSysInfo(Activity activity) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("deviceBrand", Build.BRAND);
        info.put("deviceModel", Build.MODEL);
        info.put("systemVersion", Build.VERSION.RELEASE);
        info.put("sdkVersion", Build.VERSION.SDK_INT);
        info.put("packageName", activity.getPackageName());
        // getPackageInfo throws when the package is not found, and getSysInfo passes that
        // exception to its caller.
        info.put("appVersion", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("networkType", getNetworkType(activity));
        info.put("deviceId", getUniqueId(activity));
        return info;
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all
        // report NONE. Any type other than Wi-Fi counts as MOBILE.
        if (network == null || !network.isConnected()) {
            return "NONE";
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static int getUid(Activity activity) {
        return activity.getApplicationInfo().uid;
    }

    /** An OCR birthday such as "1990年1月2日" or "1990.1.2" as "19900102". */
    public static String getHHBirthday(String birthday) {
        if (birthday == null) {
            return "";
        }
        // Splits on runs of non-digits: "1990年1月2日" gives 1990, 1 and 2, and then "19900102".
        String[] parts = birthday.trim().split("\\D+");
        if (parts.length == 3) {
            return parts[0] + pad(parts[1]) + pad(parts[2]);
        }
        // Any other count of parts, such as "1990-12", just drops the non-digits and gives
        // "199012".
        return birthday.replaceAll("\\D", "");
    }

    private static String pad(String part) {
        return part.length() == 1 ? "0" + part : part;
    }
}

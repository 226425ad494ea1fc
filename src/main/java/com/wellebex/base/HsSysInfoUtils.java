/*
 * Collects seven device fields in init and keeps the results in one shared instance. Every getter
 * and init are synchronized on that instance, so a reader never sees a half-updated set. Until
 * init runs, the getters return empty info, abnormal type "2" and a not-initialised message. Each
 * init call overwrites all four values.
 */
package com.wellebex.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;

/**
 * Terminal-info collector for UFX brokers: system info as "|"-separated fields, its completeness
 * as one '1'/'0' a field, abnormal type "0" (all read), "1" (some missing) or "2" (collection failed).
 */
public class HsSysInfoUtils {

    /**
     * The names are in the same order as the values built in init and are used only to list
     * missing fields.
     */
    private static final String[] FIELDS = {"os", "model", "androidId", "ip", "mac", "screen", "operator"};
    private static final HsSysInfoUtils INSTANCE = new HsSysInfoUtils();

    private String sysInfo = "";
    private String completion = "";
    private String abnormalType = "2";
    private String detailError = "not initialised";

    public static HsSysInfoUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The IP is read once and reused for the MAC lookup, so the MAC is sought on the
            // interface holding that address.
            String ip = IPUtil.getIPAddress(context);
            String[] values = {
                    "Android " + Build.VERSION.RELEASE,
                    Build.MANUFACTURER + " " + Build.MODEL,
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    ip,
                    MacUtil.getMacAddress(context, ip),
                    dm.widthPixels + "x" + dm.heightPixels,
                    tm == null ? null : tm.getSimOperator()};
            StringBuilder info = new StringBuilder();
            StringBuilder done = new StringBuilder();
            StringBuilder missing = new StringBuilder();
            // For example, with only mac and operator empty, info becomes "os|model|id|ip||WxH|",
            // completion "1111010", abnormal type "1" and detail "missing: mac,operator".
            for (int i = 0; i < values.length; i++) {
                boolean has = !TextUtils.isEmpty(values[i]);
                // An empty field still keeps its slot, so the positions of all seven fields stay
                // fixed.
                info.append(i > 0 ? "|" : "").append(has ? values[i] : "");
                done.append(has ? '1' : '0');
                if (!has) {
                    missing.append(missing.length() > 0 ? "," : "").append(FIELDS[i]);
                }
            }
            sysInfo = info.toString();
            completion = done.toString();
            abnormalType = missing.length() == 0 ? "0" : "1";
            detailError = missing.length() == 0 ? "" : "missing: " + missing;
        } catch (Exception e) {
            // Any exception resets all four values to the failure state, discarding partial
            // results.
            sysInfo = "";
            completion = "";
            abnormalType = "2";
            detailError = e.toString();
        }
    }

    public synchronized String getSysInfo() {
        return sysInfo;
    }

    public synchronized String getSysInfoCompletion() {
        return completion;
    }

    public synchronized String getAbnormalType() {
        return abnormalType;
    }

    public synchronized String getDetailError() {
        return detailError;
    }
}

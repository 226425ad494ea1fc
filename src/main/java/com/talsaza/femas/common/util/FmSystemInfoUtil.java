package com.talsaza.femas.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import java.util.Locale;

public final class FmSystemInfoUtil {
    /**
     * Taps closer together than this (ms) count as one.
     */
    private static final long FAST_OPERATE_INTERVAL = 500;
    private static long lastOperateTime = -1;

    private FmSystemInfoUtil() {
    }

    /**
     * Whether the app already shows a page besides the caller: a task of this app holding more
     * than one activity, or one whose root is another activity.
     */
    public static boolean isAppAlreadyRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.numActivities > 1 || (info.numActivities == 1 && info.baseActivity != null
                    && !info.baseActivity.getClassName().equals(context.getClass().getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One debounce for the whole app: true when the previous accepted call was less than
     * {@link #FAST_OPERATE_INTERVAL} ms ago.
     */
    public static synchronized boolean isFastOperate() {
        long now = SystemClock.uptimeMillis();
        if (lastOperateTime >= 0 && now >= lastOperateTime && now - lastOperateTime < FAST_OPERATE_INTERVAL) {
            return true;
        }
        lastOperateTime = now;
        return false;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The APK's distribution channel, from the meta-data FEMASAPP_APK_CHANNEL.
     */
    public static String getApkChannel(Context context) {
        return getAppMetaStr(context, "FEMASAPP_APK_CHANNEL");
    }

    public static boolean getAppMetaBool(Context context, String key, boolean defaultValue) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
    }

    /**
     * @return the meta-data value as text (numbers and booleans too), or "" when absent
     */
    public static String getAppMetaStr(Context context, String key) {
        return getAppMetaStr(context, key, "");
    }

    public static String getAppMetaStr(Context context, String key, String defaultValue) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static void setScreenOn(Activity activity, boolean screenOn) {
        if (screenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Puts the app's language back on the activity (a WebView may reset it) and returns it.
     */
    public static String getAndSetAppLanguage(Activity activity) {
        Locale appLocale = activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        if (!appLocale.equals(config.getLocales().get(0))) {
            config.setLocale(appLocale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return appLocale.getLanguage();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

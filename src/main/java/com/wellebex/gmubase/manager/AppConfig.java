package com.wellebex.gmubase.manager;

import android.content.Context;

/**
 * The framework's settings, kept in the app's preferences.
 */
public class AppConfig {

    private static final String PREFS = "gmu_app_config";

    public static void setConfig(String key, String value) {
        Context context = HybridCore.getContext();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The framework's app id: the host application's package name. */
    public static String getAppId() {
        return HybridCore.getContext().getPackageName();
    }
}

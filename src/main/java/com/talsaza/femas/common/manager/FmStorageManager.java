package com.talsaza.femas.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app, kept in one SharedPreferences file.
 */
public final class FmStorageManager {
    private static final String PREFS_NAME = "femas_storage";

    private FmStorageManager() {
    }

    public static SharedPreferences getFmSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setItem(Context context, String key, String value) {
        getFmSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        setItem(context, key, value);
    }

    /**
     * @return the stored text, or "" when none is stored
     */
    public static String read(Context context, String key) {
        return getFmSharedPreferences(context).getString(key, "");
    }
}

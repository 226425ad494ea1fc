/*
 * Stores every value as its String.valueOf text in a private preferences file, so getParam returns
 * a String whatever was set: setParam(ctx, "n", 5) reads back as "5".
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences (values kept as text). */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "obm_share_data";

    public static void setParam(Context context, String key, Object object) {
        prefs(context).edit().putString(key, String.valueOf(object)).apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        // A null default stays null; any other default is turned into text.
        return prefs(context).getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}

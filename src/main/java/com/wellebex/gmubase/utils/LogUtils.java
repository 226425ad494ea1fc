package com.wellebex.gmubase.utils;

import android.util.Log;

/** The framework's logcat output. */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

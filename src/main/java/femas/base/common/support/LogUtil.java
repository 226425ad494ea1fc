/*
 * Writes debug messages only to the Android log, never to files.
 */
package femas.base.common.support;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

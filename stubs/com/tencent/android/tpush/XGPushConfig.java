// Stand-in for the Tencent push (TPNS) SDK's settings (the SDK is not served): its log switch and level.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {

    private static boolean debug;
    private static int logLevel = Log.DEBUG;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static class Build {

        public Build(Context context) {
        }

        public Build setLogLevel(int level) {
            logLevel = level;
            return this;
        }
    }

    static void log(String message) {
        if (debug || logLevel <= Log.DEBUG) {
            Log.d("TPNS", message);
        }
    }
}

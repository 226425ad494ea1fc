// Stand-in for the DEEP supervision SDK's UserApi (not served): collects this device's system info
// on a background thread and reports it through the Listener (onPrepared, then onCompleted).
package org.skylark.deepsupervise;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class UserApi {

    private static UserApi instance;
    private final Context context;

    public interface Listener {
        void onPrepared(int code, String reqId);

        void onCompleted(int code, String systemInfo);
    }

    private UserApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserApi getInstance(Context context) {
        if (instance == null) {
            instance = new UserApi(context);
        }
        return instance;
    }

    public void cffexit_staticGetSystemInfo(boolean isProduct, Listener listener) {
        String reqId = UUID.randomUUID().toString();
        new Thread(() -> {
            listener.onPrepared(0, reqId);
            String info = "reqId=" + reqId
                    + ";env=" + (isProduct ? "prod" : "test")
                    + ";os=Android " + Build.VERSION.RELEASE
                    + ";model=" + Build.MANUFACTURER + " " + Build.MODEL
                    + ";aid=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + ";time=" + System.currentTimeMillis();
            listener.onCompleted(0, info);
        }, "deep-userapi").start();
    }
}

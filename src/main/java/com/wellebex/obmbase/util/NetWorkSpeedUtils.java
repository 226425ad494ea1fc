/*
 * Samples the device-wide count of received bytes every second on the main looper and reports the
 * difference since the previous sample, truncated to whole KB.
 */
package com.wellebex.obmbase.util;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

/** Posts message 100 with the device's download speed ("x KB/s") to the handler once a second. */
public class NetWorkSpeedUtils {
    private static final int INTERVAL_MS = 1000;
    private final Handler mHandler;
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private long mLastRx = -1;

    public NetWorkSpeedUtils(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public void startShowNetSpeed() {
        mTimer.post(new Runnable() {
            @Override
            public void run() {
                long rx = TrafficStats.getTotalRxBytes();
                // The first run only records a baseline; for example, samples of 204800 and then
                // 256000 bytes give "50 KB/s".
                if (mLastRx >= 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(100, (rx - mLastRx) / 1024 + " KB/s"));
                }
                mLastRx = rx;
                mTimer.postDelayed(this, INTERVAL_MS);
            }
        });
    }
}

/*
 * Computes per-second traffic from cumulative TrafficStats counters for one uid, chaining mSample
 * on the main looper until it is stopped.
 */
package com.wellebex.obmbase.util;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

/**
 * Samples the app's traffic once a second and posts message 1 with "downKB,upKB" per second to the
 * handler. Uses the device totals where the system keeps no per-app counts.
 */
public class TrafficInfo {
    private static final int INTERVAL_MS = 1000;
    private final Handler mHandler;
    private final int mUid;
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    /**
     * -1 marks that there is no baseline yet, so the first sample after start posts nothing.
     */
    private long mLastRx = -1;
    private long mLastTx = -1;

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            long rx = rxBytes();
            long tx = txBytes();
            if (mLastRx >= 0) {
                // Integer division truncates, so 1500 bytes received in one second report as 1.
                mHandler.sendMessage(mHandler.obtainMessage(1, (rx - mLastRx) / 1024 + "," + (tx - mLastTx) / 1024));
            }
            mLastRx = rx;
            mLastTx = tx;
            mTimer.postDelayed(this, INTERVAL_MS);
        }
    };

    public TrafficInfo(Activity activity, Handler handler, int uid) {
        mHandler = handler;
        mUid = uid;
    }

    public void startCalculateNetSpeed() {
        // Removing any pending run first keeps a repeated start from running two sample chains.
        mTimer.removeCallbacks(mSample);
        // Resetting the baseline keeps a delta from spanning the time the sampler was stopped.
        mLastRx = -1;
        mSample.run();
    }

    /**
     * Only cancels the pending sample; the last counters stay until the next start resets them.
     */
    public void stopCalculateNetSpeed() {
        mTimer.removeCallbacks(mSample);
    }

    private long rxBytes() {
        long bytes = TrafficStats.getUidRxBytes(mUid);
        return bytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalRxBytes() : bytes;
    }

    private long txBytes() {
        long bytes = TrafficStats.getUidTxBytes(mUid);
        return bytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalTxBytes() : bytes;
    }
}

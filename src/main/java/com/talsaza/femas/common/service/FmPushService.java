/*
 * Each bind returns a new LocalBinder, an inner class tied to this service. Its start only writes
 * a log line, and the binder can be cast only by clients in the same process.
 */
package com.talsaza.femas.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import femas.base.common.support.LogUtil;

/**
 * Push service bound in-process; the binder starts it.
 */
public class FmPushService extends Service {
    private static final String TAG = "FmPushService";

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public void start() {
            LogUtil.log(TAG, "start");
        }
    }
}

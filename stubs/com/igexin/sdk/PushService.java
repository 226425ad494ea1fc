// Stand-in for the Getui push SDK's push service (the SDK is not served): the shell the app hands to
// PushManager.initialize.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.wellebex.obmanychat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.obmanychat.video.VideoManager;

/** Shows the network speeds ("obmanychatBroadcast", type "netWorkSpeed") in the running call. */
public class ObmAnychatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("netWorkSpeed".equals(intent.getStringExtra("type"))) {
            VideoManager.getInstance().showSpeeds(intent.getStringExtra("speeds"));
        }
    }
}

package com.wellebex.obmbase.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

/**
 * Receives the face and video modules' results (action "videoBroadcastReceiver") and relays each
 * to the page.
 */
public class VideoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LightJSAPI.getInstance().callJSFunc(intent.getStringExtra("code"), intent.getStringExtra("info"),
                intent.getStringExtra("resultType"), intent.getStringExtra("result"));
    }
}

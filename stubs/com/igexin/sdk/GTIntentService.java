// Stand-in for the Getui push SDK's intent service (the SDK is not served): turns the SDK's service
// intents (see PushManager) into the callbacks an app overrides.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Only five actions reach a callback here. onReceiveServicePid and onReceiveOnlineState are never
 * called, unlike the Getui SDK, which reports its service process id and connection state through
 * them. Arrived and clicked messages carry no fields.
 */
public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (String.valueOf(intent.getStringExtra("action"))) {
                case "cid":
                    onReceiveClientId(this, intent.getStringExtra("clientId"));
                    break;
                case "cmd":
                    onReceiveCommandResult(this, new GTCmdMessage(intent.getStringExtra("command"), intent.getStringExtra("sn")));
                    break;
                case "payload":
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"), intent.getStringExtra("taskId"),
                            intent.getStringExtra("messageId"), getPackageName(), intent.getStringExtra("clientId"),
                            intent.getByteArrayExtra("payload")));
                    break;
                case "arrived":
                    onNotificationMessageArrived(this, new GTNotificationMessage());
                    break;
                case "clicked":
                    onNotificationMessageClicked(this, new GTNotificationMessage());
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    public void onReceiveDeviceToken(Context context, String token) {
    }
}

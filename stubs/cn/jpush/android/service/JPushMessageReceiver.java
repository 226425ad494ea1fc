// Stand-in for the JPush SDK's message receiver (the SDK is not served): turns the SDK broadcast
// (see JPushInterface) into the callbacks an app overrides.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = String.valueOf(intent.getStringExtra("event"));
        int sequence = intent.getIntExtra("sequence", 0);
        switch (event) {
            case "register":
                onRegister(context, intent.getStringExtra("registrationId"));
                break;
            case "alias":
                onAliasOperatorResult(context, new JPushMessage(sequence, intent.getStringExtra("alias"), null));
                break;
            case "tags":
                onTagOperatorResult(context, new JPushMessage(sequence, null, intent.getStringArrayListExtra("tags")));
                break;
            case "command":
                CmdMessage cmd = new CmdMessage();
                cmd.cmd = intent.getIntExtra("cmd", 0);
                cmd.extra = intent.getBundleExtra("extra");
                onCommandResult(context, cmd);
                break;
            case "arrived":
            case "opened":
                NotificationMessage message = new NotificationMessage();
                message.notificationExtras = intent.getStringExtra("extras");
                if (event.equals("arrived")) {
                    onNotifyMessageArrived(context, message);
                } else {
                    onNotifyMessageOpened(context, message);
                }
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}

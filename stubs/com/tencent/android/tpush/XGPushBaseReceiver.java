// Stand-in for the Tencent push (TPNS) SDK's receiver (the SDK is not served): turns the SDK broadcasts
// (see XGPushManager) into the callbacks an app implements.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String customContent = intent.getStringExtra("custom_content");
        if ("com.tencent.android.xg.vip.action.PUSH_MESSAGE".equals(intent.getAction())) {
            if ("notification".equals(intent.getStringExtra("type"))) {
                XGPushManager.notify(context, title, content, customContent);
                // The result here carries only the content and custom content, while TPNS also
                // reports the title and message id.
                onNotificationShowedResult(context, new XGPushShowedResult(content, customContent));
            } else {
                onTextMessage(context, new XGPushTextMessage(title, content));
            }
            return;
        }
        int code = intent.getIntExtra("code", 0);
        String data = intent.getStringExtra("data");
        switch (String.valueOf(intent.getStringExtra("op"))) {
            case "register":
                onRegisterResult(context, code, new XGPushRegisterResult(data));
                break;
            case "setAccount":
                onSetAccountResult(context, code, data);
                break;
            case "deleteAccount":
                onDeleteAccountResult(context, code, data);
                break;
            case "setTag":
                onSetTagResult(context, code, data);
                break;
            case "deleteTag":
                onDeleteTagResult(context, code, data);
                break;
            case "clicked":
                onNotificationClickedResult(context, new XGPushClickedResult(intent.getIntExtra("action_type", -1), customContent));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onSetAccountResult(Context context, int errorCode, String data);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String data);

    public abstract void onSetTagResult(Context context, int errorCode, String data);

    public abstract void onDeleteTagResult(Context context, int errorCode, String data);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}

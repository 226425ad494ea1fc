/*
 * Receives callbacks from the igexin push SDK's intent service and turns them into app-level
 * effects: the client id is saved under "push_register_token", message payloads and notification
 * events are broadcast as "PUSH_NOTIFICATION", and notification clicks open a deep-linked
 * activity. Transparent messages pass their raw payload string through the showLocalNotification
 * hook and then out in the broadcast. Notification arrival and click both go through
 * handlePushBroadcast, where they differ only in the click flag and in starting the activity. The
 * remaining callbacks only log.
 */
package com.talsaza.femas.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.push.bean.FmNotifyExtraMessage;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推适用的接收类
 */
public class GTPushReceiver extends GTIntentService {

    private static final String TAG = GTPushReceiver.class.getSimpleName();

    /**
     * Serializes a new FmNotifyExtraMessage whose only set field is the click flag, so nothing
     * from the GTNotificationMessage reaches the broadcast. On click the activity is started
     * first, and both it and the broadcast receive the same JSON string.
     */
    private void handlePushBroadcast(Context context, boolean isClick) {
        FmNotifyExtraMessage extraMessage = new FmNotifyExtraMessage();
        extraMessage.setClick(isClick);
        String result = FmGsonUtil.toJson(extraMessage);
        if (isClick) {
            context.startActivity(getClickIntent(result));
        }
        FmBroadcastManager.send(context, "PUSH_NOTIFICATION", result);
        Log.d(TAG, "handlePushBroadcast: " + result);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid: " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        // Decodes the bytes with the platform default charset; a null payload throws here.
        String json = new String(payload);
        Log.d(TAG, "onReceiveMessageData -> "
                + "appid = " + appid + "\ntaskid = " + taskId + "\nmessageid = " + messageId + "\npkg = "
                + pkg + "\ncid = " + cid + "\nplayload = " + json
        );
        // This raw payload, not wrapped in FmNotifyExtraMessage, is what the broadcast below
        // carries, so "PUSH_NOTIFICATION" listeners can get either shape.
        showLocalNotification(json);
        // 发送广播
        FmBroadcastManager.send(context, "PUSH_NOTIFICATION", json);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // 存储push token
        FmStorageManager.setItem(context, "push_register_token", clientid);
        Log.d(TAG, "注册成功，设备token为：" + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult: " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        handlePushBroadcast(context, false);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        handlePushBroadcast(context, true);
    }

    /**
     * Does nothing here; a subclass can override it to show the transparent-message payload.
     */
    protected void showLocalNotification(String data) {
    }

    /**
     * NEW_TASK is required because a Service context starts the activity. SINGLE_TOP with
     * CLEAR_TOP lets an existing instance receive the intent after the activities above it are
     * cleared, and the package-name category limits matching to intent filters that declare it.
     */
    protected Intent getClickIntent(String data) {
        String pkg = getApplicationContext().getPackageName();
        String uri = "app://femas/FmNotifyActivity";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtra("FmNotifyExtra", data);
        intent.addCategory(pkg);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onReceiveDeviceToken(Context context, String token) {
        super.onReceiveDeviceToken(context, token);
        Log.d(TAG, "onReceiveDeviceToken: " + token);
    }
}

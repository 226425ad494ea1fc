/*
 * Handles JPush receiver callbacks: the registration id is saved under "push_register_token", and
 * a command result with cmd 10000 records the vendor channel as "push_rom_type". Notification
 * arrival and opening both go through handlePushBroadcast. That method parses the notification's
 * extras JSON into an FmNotifyExtraMessage, sets the click flag, launches the deep-link activity
 * on open, and broadcasts the JSON as "PUSH_NOTIFICATION". Tag and alias results are passed to the
 * superclass and logged.
 */
package com.talsaza.femas.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.push.bean.FmNotifyExtraMessage;

/**
 * 极光适用的接收类
 */
public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.d(TAG, "onAliasOperatorResult: " + jPushMessage);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        Log.d(TAG, "onCommandResult: " + cmdMessage);
        // Only command 10000 is acted on; its extra bundle's "platform" int names the vendor
        // channel, and getInt gives 0 when the key is absent.
        if (cmdMessage != null && cmdMessage.cmd == 10000) {
            Bundle bundle = cmdMessage.extra;
            if (bundle != null) {
                // 根据厂商通道平台编号记录ROM类型
                String type = "";
                // Unlisted codes, such as 0, 7 or anything above 8, leave type empty, and that
                // empty string is still stored, replacing any earlier value; platform 4, for
                // example, stores "oppo".
                switch (bundle.getInt("platform")) {
                    case 1: type = "xiaomi"; break;
                    case 2: type = "huawei"; break;
                    case 3: type = "meizu"; break;
                    case 4: type = "oppo"; break;
                    case 5: type = "vivo"; break;
                    case 6: type = "asus"; break;
                    case 8: type = "fcm"; break;
                }
                FmStorageManager.setItem(context, "push_rom_type", type);
            }
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageArrived: " + message);
        handlePushBroadcast(context, message, false);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageOpened: " + message);
        handlePushBroadcast(context, message, true);
    }

    private <T extends FmNotifyExtraMessage> void handlePushBroadcast(
            Context context, NotificationMessage notificationMessage, boolean isClick) {
        // parseExtraMessage substitutes a default object when the extras do not parse, so
        // extraMessage holds either the parsed fields or an empty message.
        FmNotifyExtraMessage extraMessage = parseExtraMessage(notificationMessage.notificationExtras);
        if (extraMessage == null) {
            extraMessage = new FmNotifyExtraMessage();
        }
        // Set after parsing, so this flag overrides any click value carried in the extras.
        extraMessage.setClick(isClick);
        String result = FmGsonUtil.toJson(extraMessage);
        // The activity is started before the broadcast, and both carry the same JSON.
        if (isClick) {
            context.startActivity(getClickIntent(context, result));
        }
        FmBroadcastManager.send(context, "PUSH_NOTIFICATION", result);
        Log.d(TAG, "handlePushBroadcast: " + result);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.d(TAG, "onTagOperatorResult: " + jPushMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        // 注册成功后，该函数会返回注册用的id
        FmStorageManager.setItem(context, "push_register_token", registrationId);
        Log.d(TAG, "注册成功，设备token为：" + registrationId);
    }

    /**
     * Builds the same deep-link intent as the other receivers. NEW_TASK is needed because a
     * receiver context is not an Activity, SINGLE_TOP with CLEAR_TOP reuses an instance already in
     * the task, and the package name is added as a category so only filters declaring it match.
     */
    protected Intent getClickIntent(Context context, String data) {
        String pkg = context.getApplicationContext().getPackageName();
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

    /**
     * Always returns an object of class FmNotifyExtraMessage itself; the cast to T is unchecked,
     * so a caller must bind T to that class.
     */
    protected <T extends FmNotifyExtraMessage> T parseExtraMessage(String json) {
        FmNotifyExtraMessage message = FmGsonUtil.fromJson(json, FmNotifyExtraMessage.class);
        if (message == null) {
            // 为空时返回默认对象，防止空指针
            return (T) new FmNotifyExtraMessage();
        }
        return (T) message;
    }
}

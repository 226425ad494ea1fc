/*
 * Handles Tencent push (XG) receiver callbacks. Registration stores the token under
 * "push_register_token". Shown and clicked notifications parse their custom content into an
 * FmNotifyExtraMessage and broadcast it as "PUSH_NOTIFICATION", and clicks also open the deep-link
 * activity. Pass-through text messages are turned into local notifications built with a default
 * builder that this class registers. Account and tag results are only logged, and the attribute
 * and tag-query callbacks are empty.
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
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class TpnsPushReceiver extends XGPushBaseReceiver {

    private static final String TAG = TpnsPushReceiver.class.getSimpleName();

    public void onDeleteAccountResult(Context context, int errorCode, String data) {
        Log.d(TAG, "onDeleteAccountResult: " + errorCode + " : " + data);
    }

    public void onDeleteAttributeResult(Context context, int errorCode, String data) {

    }

    public void onDeleteTagResult(Context context, int errorCode, String data) {
        Log.d(TAG, "onDeleteTagResult: " + errorCode + " : " + data);
    }

    /**
     * A null context or result ends the callback without logging.
     */
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (context == null || xgPushClickedResult == null) {
            return;
        }
        // 手动点击通知
        if (xgPushClickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // Only the manual-click action type is forwarded; other action types fall through
            // unlogged.
            handlePushBroadcast(context, xgPushClickedResult.getCustomContent(), true);
            Log.d(TAG, "onNotifactionClickedResult: " + xgPushClickedResult.toString());
        }
    }

    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (context == null || xgPushShowedResult == null) {
            return;
        }
        // Shown notifications are broadcast with the click flag false and never start an activity.
        handlePushBroadcast(context, xgPushShowedResult.getCustomContent(), false);
        Log.d(TAG, "onNotifactionShowedResult: " + xgPushShowedResult + "/" + xgPushShowedResult.getContent());
    }

    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {

    }

    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // Stores the token whatever errorCode holds, replacing the value kept under the key the
        // other receivers also write.
        FmStorageManager.setItem(context, "push_register_token", xgPushRegisterResult.getToken());
        Log.d(TAG, "onRegisterResult: " + xgPushRegisterResult);
    }

    public void onSetAccountResult(Context context, int errorCode, String data) {
        Log.d(TAG, "onSetAccountResult: " + errorCode + " : " + data);
    }

    public void onSetAttributeResult(Context context, int errorCode, String data) {

    }

    public void onSetTagResult(Context context, int errorCode, String data) {
        Log.d(TAG, "onSetTagResult: " + errorCode + " : " + data);
    }

    public void onTextMessage(Context context, XGPushTextMessage textMessage) {
        Log.d(TAG, "onTextMessage: " + textMessage);
        // The SDK title is used only as a fallback below; the content decides whether the message
        // is handled at all.
        String title = textMessage.getTitle();
        String content = textMessage.getContent();
        if (content == null) {
            // 为空忽略处理
            return;
        }
        // 新建本地化消息点
        XGLocalMessage localMessage = new XGLocalMessage();
        // 适配json数据解析，其中包含title和content两个字段
        JSONObject json = FmGsonUtil.fromJson(content);
        // The content is read as a JSON object, and when it holds both keys they replace the
        // message fields. For example, content {"title":"A","content":"B"} gives a notification
        // titled A with body B, while a missing key keeps the original content as the body.
        if (json.has("title") && json.has("content")) {
            localMessage.setTitle(json.optString("title"));
            localMessage.setContent(json.optString("content"));
        } else {
            // A null SDK title falls back to the fixed "通知" label.
            localMessage.setTitle(title == null ? "通知" : title);
            localMessage.setContent(content);
        }
        // 默认通知栏样式
        XGCustomPushNotificationBuilder builder = new XGCustomPushNotificationBuilder();
        // 去除通知栏图标
        builder.setLayoutIconDrawableBmp(null);
        // A new builder with its icon bitmap cleared is registered as the SDK default on every
        // text message, before the local notification is added.
        XGPushManager.setDefaultNotificationBuilder(context, builder);
        // 发送通知点
        XGPushManager.addLocalNotification(context, localMessage);
    }

    public void onUnregisterResult(Context context, int errorCode) {
        Log.d(TAG, "onUnregisterResult: " + errorCode);
    }

    /**
     * Builds the same deep-link intent as the other receivers, with the JSON under
     * "FmNotifyExtra". NEW_TASK is needed because a receiver context is not an Activity,
     * SINGLE_TOP with CLEAR_TOP reuses an instance already in the task, and the package name is
     * added as a category so only filters declaring it match.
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

    private <T extends FmNotifyExtraMessage> void handlePushBroadcast(Context context, String customContent, boolean isClick) {
        // parseExtraMessage never yields null, so extraMessage holds either the parsed custom
        // content or an empty message. The click flag is set afterwards and overrides any parsed
        // value.
        FmNotifyExtraMessage extraMessage = parseExtraMessage(customContent);
        if (extraMessage == null) {
            extraMessage = new FmNotifyExtraMessage();
        }
        extraMessage.setClick(isClick);
        String result = FmGsonUtil.toJson(extraMessage);
        // On click the activity is started before the broadcast, and both carry the same JSON.
        if (isClick) {
            context.startActivity(getClickIntent(context, result));
        }
        FmBroadcastManager.send(context, "PUSH_NOTIFICATION", result);
        Log.d(TAG, "handlePushBroadcast: " + result);
    }

    /**
     * Always returns an instance of FmNotifyExtraMessage itself; the cast to T is unchecked, so
     * callers must bind T to that class.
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

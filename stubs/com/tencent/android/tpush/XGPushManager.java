// Stand-in for the Tencent push (TPNS) SDK's manager (the SDK and its push server are not served).
// Registration gives the device a token computed from it; accounts and tags are kept on the device.
// Each result goes to the given callback and to the app's XGPushBaseReceiver as the SDK broadcast
// "com.tencent.android.xg.vip.action.FEEDBACK" (extra "op": register, setAccount, deleteAccount, setTag,
// deleteTag, clicked). The server's messages arrive as "com.tencent.android.xg.vip.action.PUSH_MESSAGE"
// (extra "type": text or notification); notifications are posted with the NotificationManager.
package com.tencent.android.tpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Every call here succeeds at once with flag 0, and onFail is never called. In TPNS, these
 * operations go to its server and can fail.
 */
public class XGPushManager {

    private static XGCustomPushNotificationBuilder defaultBuilder;
    private static int notificationId;

    public enum AccountType {
        UNKNOWN(0);

        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AccountInfo {
        final int accountType;
        final String account;

        public AccountInfo(int accountType, String account) {
            this.accountType = accountType;
            this.account = account;
        }
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("tpns:" + context.getPackageName() + ":" + androidId)
                .getBytes()).toString().replace("-", "");
        done(context, "register", token, callback);
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (AccountInfo info : accounts) {
            editor.putString("account_" + info.accountType, info.account);
        }
        editor.apply();
        done(context, "setAccount", String.valueOf(accounts.size()), callback);
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith("account_")) {
                editor.remove(key);
            }
        }
        editor.apply();
        done(context, "deleteAccount", "all", callback);
    }

    public static void delAccounts(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Integer type : accountTypes) {
            editor.remove("account_" + type);
        }
        editor.apply();
        done(context, "deleteAccount", String.valueOf(accountTypes), callback);
    }

    public static void clearTags(Context context, String operateName, XGIOperateCallback callback) {
        prefs(context).edit().remove("tags").apply();
        done(context, "deleteTag", operateName, callback);
    }

    public static void delTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        Set<String> kept = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
        kept.removeAll(tags);
        prefs(context).edit().putStringSet("tags", kept).apply();
        done(context, "deleteTag", operateName, callback);
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        done(context, "setTag", operateName, callback);
    }

    public static void setDefaultNotificationBuilder(Context context, XGCustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /**
     * The message is posted at once, unlike TPNS, where a local notification can be scheduled for
     * a set date and time.
     */
    public static void addLocalNotification(Context context, XGLocalMessage message) {
        notify(context, message.title, message.content, null);
    }

    /** Posts a notification whose tap comes back to the receiver as a "clicked" feedback. */
    static void notify(Context context, String title, String content, String customContent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("tpns",
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("TPNS").build());
        int id = ++notificationId;
        Intent click = feedback(context, "clicked").putExtra("custom_content", customContent)
                .putExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tpns")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Only the builder's large icon is used here, while TPNS builders also set the sound,
        // layout and other parts of the notification.
        if (defaultBuilder != null) {
            builder.setLargeIcon(defaultBuilder.layoutIcon);
        }
        manager.notify(id, builder.build());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpns_sdk", Context.MODE_PRIVATE);
    }

    private static Intent feedback(Context context, String op) {
        return new Intent("com.tencent.android.xg.vip.action.FEEDBACK").setPackage(context.getPackageName()).putExtra("op", op);
    }

    private static void done(Context context, String op, String data, XGIOperateCallback callback) {
        XGPushConfig.log(op + ": " + data);
        callback.onSuccess(data, 0);
        context.sendBroadcast(feedback(context, op).putExtra("code", 0).putExtra("data", data));
    }
}

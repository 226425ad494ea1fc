/*
 * Exposes notification and push-registration actions to a hybrid web page, which calls them by
 * numeric method code with a string argument. execute can check whether notifications are enabled
 * or open the system notification settings. It can also parse the argument as JSON and forward
 * account and tag changes to the FemasPushApi singleton, which must already be initialized. Only
 * the status query answers through the callback; the other codes reply with nothing, and an
 * unknown code does nothing.
 */
package com.talsaza.femas.push.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.push.api.FemasPushApi;
import com.talsaza.femas.push.bean.PushAccount;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Set;

import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

/**
 * 通知插件
 *
 */
public class PushPlugin implements HybridPlugin {

    private static final String logTag = "PushPlugin";

    /**
     * 跳转到通知设置页面
     *
     * @param activity Activity
     */
    private void openNotificationSettings(Activity activity) {
        // Created outside the try so that, if setting up the notification-settings screen throws,
        // the same intent is switched to the app-details screen with a package extra and still
        // launched.
        Intent intent = new Intent();
        try {
            // The same action serves every version: 8.0 and later read the two provider extras,
            // earlier versions app_package and app_uid.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            }
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } catch (Exception e) {
            e.printStackTrace();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.putExtra("package", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    @Override
    public void destroy() {
        Log.d(logTag, "destroy.");
    }

    /**
     * 执行通知插件
     *
     * @param callback 回调
     * @param method   接口名称
     * @param args     参数
     */
    @Override
    public void execute(PluginContext callback, String method, String args) {
        Log.d(logTag, method + " " + args);
        // Account and tag calls get the application context, while the status check and the
        // settings screen use the activity itself.
        Context applicationContext = callback.getActivity().getApplicationContext();
        Activity activity = callback.getActivity();
        switch (method) {
            case "1001":
                // Replies with success and the text ON or OFF, as NotificationManagerCompat
                // reports.
                boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                callback.callback(true, (enabled ? "ON" : "OFF"));
                break;
            case "1002":
                openNotificationSettings(activity);
                break;
            case "1003":
                // A JSON array becomes a list of accounts. When parsing yields null, args is bound
                // as one plain account name. An empty array reaches bindAccounts, which then skips
                // it.
                List<PushAccount> accounts = FmGsonUtil.fromJson(args, new TypeToken<List<PushAccount>>() {
                }.getType());
                if (accounts == null) {
                    FemasPushApi.getInstance().bindAccount(applicationContext, args);
                } else {
                    FemasPushApi.getInstance().bindAccounts(applicationContext, accounts);
                }
                break;
            case "1004":
                // Null or empty args clears all accounts. Otherwise args is parsed as in 1003 and
                // deleted, and an empty list is still passed on to the provider.
                if (TextUtils.isEmpty(args)) {
                    FemasPushApi.getInstance().cleanAccounts(applicationContext);
                } else {
                    List<PushAccount> removedAccounts = FmGsonUtil.fromJson(args, new TypeToken<List<PushAccount>>() {
                    }.getType());
                    if (removedAccounts == null) {
                        FemasPushApi.getInstance().deleteAccount(applicationContext, args);
                    } else {
                        FemasPushApi.getInstance().deleteAccounts(applicationContext, removedAccounts);
                    }
                }
                break;
            case "1005":
                // For args ["a","b","a"], the provider gets the set {a, b}, since duplicates
                // collapse in the set. When parsing yields null, args itself is set as one tag.
                Set<String> tags = FmGsonUtil.fromJson(args, new TypeToken<Set<String>>() {
                }.getType());
                if (tags == null) {
                    FemasPushApi.getInstance().setTag(applicationContext, args);
                } else {
                    FemasPushApi.getInstance().setTags(applicationContext, tags);
                }
                break;
            case "1006":
                // Mirrors 1004: empty args clears every tag, otherwise one tag or a parsed set is
                // removed.
                if (TextUtils.isEmpty(args)) {
                    FemasPushApi.getInstance().cleanTags(applicationContext);
                } else {
                    Set<String> removedTags = FmGsonUtil.fromJson(args, new TypeToken<Set<String>>() {
                    }.getType());
                    if (removedTags == null) {
                        FemasPushApi.getInstance().deleteTag(applicationContext, args);
                    } else {
                        FemasPushApi.getInstance().deleteTags(applicationContext, removedTags);
                    }
                }
                break;
        }
    }
}

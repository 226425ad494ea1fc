/*
 * Provides one process-wide push facade that hides which provider the app uses. init reads the
 * FEMASAPP_PUSH_SUPPLIER metadata and wraps the matching provider in a dynamic proxy. It starts
 * the provider at once or after the user agrees to the app rules, and loads the type-to-page
 * configs read by the notification activity. Account and tag calls forward to that delegate and
 * log, so init must run before them, as the delegate is null until then. enableDebug alone may be
 * called earlier; its stored flag is applied when the provider starts.
 */
package com.talsaza.femas.push.api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.push.bean.PageConfig;
import com.talsaza.femas.push.bean.PushAccount;
import com.google.gson.reflect.TypeToken;

import push.PushLog;
import push.PushService;
import push.provider.GetuiPushService;
import push.provider.JPushService;
import push.provider.XgPushService;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

public class FemasPushApi implements PushService {
    private static final String logTag = "FemasPushApi";
    @SuppressLint("StaticFieldLeak")
    private static volatile FemasPushApi instance = null;
    /**
     * Set only by init. Every forwarding method except enableDebug uses it without a null check.
     */
    private PushService pushDelegate;
    /**
     * Kept so a debug setting made before init, or before consent, reaches the provider when it
     * starts.
     */
    private boolean debugMode;
    /**
     * Parsed from FEMASAPP_PUSH_PAGES_CONFIG in init and null before it.
     */
    private List<PageConfig> pageConfigs;

    private FemasPushApi() {

    }

    /**
     * Builds a JDK dynamic proxy implementing the interfaces the provider's class declares
     * directly, and relays every call unchanged by reflection. The cast to PushService in init
     * therefore needs the provider class itself to list PushService.
     */
    private Object createProxy(final Object delegate) {
        return Proxy.newProxyInstance(
                delegate.getClass().getClassLoader(),
                delegate.getClass().getInterfaces(),
                (proxy, method, args) -> method.invoke(delegate, args)
        );
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static FemasPushApi getInstance() {
        if (instance == null) {
            synchronized (FemasBaseApi.class) {
                if (instance == null) {
                    instance = new FemasPushApi();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定账户
     *
     * @param context   上下文
     * @param account   推送账户
     */
    @Override
    public void bindAccount(Context context, String account) {
        pushDelegate.bindAccount(context, account);
        PushLog.debugLog(logTag, "bindAccount: ");
    }

    /**
     * 绑定账户
     *
     * @param context  上下文
     * @param accounts 推送账户
     */
    @Override
    public void bindAccounts(Context context, List<PushAccount> accounts) {
        // A null or empty list is skipped with no provider call and no log.
        if (accounts != null && !accounts.isEmpty()) {
            pushDelegate.bindAccounts(context, accounts);
            PushLog.debugLog(logTag, "bindAccounts: ");
        }
    }

    /**
     * 清除所有账户
     *
     * @param context 上下文
     */
    @Override
    public void cleanAccounts(Context context) {
        pushDelegate.cleanAccounts(context);
        PushLog.debugLog(logTag, "cleanAccounts: ");
    }

    /**
     * 清除标签
     *
     * @param context 上下文
     */
    @Override
    public void cleanTags(Context context) {
        pushDelegate.cleanTags(context);
        PushLog.debugLog(logTag, "cleanTags: ");
    }

    /**
     * 删除账号
     *
     * @param context   上下文
     * @param account   推送账号
     */
    @Override
    public void deleteAccount(Context context, String account) {
        pushDelegate.deleteAccount(context, account);
        PushLog.debugLog(logTag, "deleteAccount: ");
    }

    /**
     * 删除账号
     *
     * @param context  上下文
     * @param accounts 推送账号
     */
    @Override
    public void deleteAccounts(Context context, List<PushAccount> accounts) {
        // Only null is skipped here; unlike bindAccounts, an empty list still reaches the
        // provider.
        if (accounts != null) {
            pushDelegate.deleteAccounts(context, accounts);
            PushLog.debugLog(logTag, "deleteAccounts: ");
        }
    }

    /**
     * 删除标签
     *
     * @param context 上下文
     * @param tag     标签
     */
    @Override
    public void deleteTag(Context context, String tag) {
        pushDelegate.deleteTag(context, tag);
        PushLog.debugLog(logTag, "deleteTag: " + tag);
    }

    /**
     * 删除标签
     *
     * @param context 上下文
     * @param tags    标签
     */
    @Override
    public void deleteTags(Context context, Set<String> tags) {
        pushDelegate.deleteTags(context, tags);
        PushLog.debugLog(logTag, "deleteTags: " + tags);
    }

    /**
     * 启用Debug模式
     *
     * @param context 上下文
     * @param isDebug Debug模式
     */
    @Override
    public void enableDebug(Context context, boolean isDebug) {
        // Stored before the null check so the flag survives until init hands it to the provider.
        debugMode = isDebug;
        if (pushDelegate != null) {
            pushDelegate.enableDebug(context, isDebug);
        }
    }

    public List<PageConfig> getPageConfigs() {
        return pageConfigs;
    }

    /**
     * 初始化推送
     *
     * @param app 上下文
     */
    @Override
    public void init(final Application app) {
        // jpush and tpns must match exactly, ignoring case, while any value containing getui,
        // case-sensitively, selects the Getui provider. Any other non-null value throws
        // IllegalArgumentException.
        final String pushSupplier = FmSystemInfoUtil.getAppMetaStr(app, "FEMASAPP_PUSH_SUPPLIER");
        if ("jpush".equalsIgnoreCase(pushSupplier)) {
            pushDelegate = (PushService) createProxy(new JPushService());
        } else if ("tpns".equalsIgnoreCase(pushSupplier)) {
            pushDelegate = (PushService) createProxy(new XgPushService());
        } else if (pushSupplier.contains("getui")) {
            pushDelegate = (PushService) createProxy(new GetuiPushService());
        } else {
            throw new IllegalArgumentException("Push supplier cannot be null.");
        }
        // hasShowRule records that the user accepted the app rules. Until it is true, the provider
        // is not started.
        boolean agreedRule = FmStorageManager.getFmSharedPreferences(app).getBoolean("hasShowRule", false);
        if (agreedRule) {
            pushDelegate.enableDebug(app, debugMode);
            pushDelegate.init(app);
            PushLog.debugLog(logTag, "init: " + pushSupplier);
        } else {
            // Waits for the AGREE_APP_RULE broadcast, then starts the provider with the debug flag
            // as it stands at that moment. It unregisters itself so a later broadcast does not
            // start the provider twice.
            FmBroadcastManager.listen(app, new String[]{"AGREE_APP_RULE"}, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    pushDelegate.enableDebug(app, debugMode);
                    pushDelegate.init(app);
                    PushLog.debugLog(logTag, "init: " + pushSupplier);
                    FmBroadcastManager.unregisterReceiver(context, this);
                }
            });
        }
        // Loaded right away even when the provider start waits for consent, so notification taps
        // can still resolve pages.
        pageConfigs = FmGsonUtil.fromJson(FmSystemInfoUtil.getAppMetaStr(app, "FEMASAPP_PUSH_PAGES_CONFIG"), new TypeToken<List<PageConfig>>() {
        }.getType());
    }

    public boolean isEnableDebug() {
        return debugMode;
    }

    /**
     * 设置标签
     *
     * @param context 上下文
     * @param tag     标签
     */
    @Override
    public void setTag(Context context, String tag) {
        pushDelegate.setTag(context, tag);
        PushLog.debugLog(logTag, "setTag: " + tag);
    }

    /**
     * 设置标签
     *
     * @param context 上下文
     * @param tags    标签
     */
    @Override
    public void setTags(Context context, Set<String> tags) {
        pushDelegate.setTags(context, tags);
        PushLog.debugLog(logTag, "setTags: " + tags);
    }
}

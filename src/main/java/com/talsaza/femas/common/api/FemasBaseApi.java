/*
 * Singleton that sets up the hybrid container, optional analytics and app-update settings from a
 * config, and activity lifecycle hooks, then serves shared helpers to callers. init must run
 * first: it fills the application context that token reads, storage writes and timer checks depend
 * on. requestMarketUrl fetches a link config over Retrofit, keeps one link chosen by weight and
 * passes the result, or null on failure, to up to two listeners. A trade-online timer posted on
 * the main-looper handler, and rechecked whenever an activity starts, broadcasts once its duration
 * has elapsed. The lifecycle callbacks forward to Countly when it is enabled and adjust screen-on,
 * language and WebView text zoom.
 */
package com.talsaza.femas.common.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.talsaza.femas.common.bean.FmBaseConfig;
import com.talsaza.femas.common.bean.LinkConfig;
import com.talsaza.femas.common.interfaces.FmFundCallBack;
import com.talsaza.femas.common.interfaces.IFemasInitListener;
import com.talsaza.femas.common.interfaces.IFmAnalyticsListener;
import com.talsaza.femas.common.interfaces.impl.CountlyAnalytics;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.service.FmPushService;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import femas.base.common.support.LogUtil;
import femas.base.common.support.PushWebSocketClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

import org.skylark.hybridx.HybridActivity;
import org.skylark.hybridx.HybridContainer;
import org.skylark.hybridx.HybridXManager;
import org.skylark.hybridx.RemoteActivity;
import org.skylark.hybridx.views.HxWebView;

import retrofit2.Call;

/**
 * 金管家主要业务客户端基类 <br/>
 *
 * <br/>对金管家基础的初始化，监听等工作的统一管理缓存，统一提供外部调用； <br/>
 **/

public class FemasBaseApi implements IFmAnalyticsListener {

    private static final String TAG = FemasBaseApi.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private volatile static FemasBaseApi instance;
    /**
     * Bound to the main looper, so the trade timer task and any messenger replies run on the UI
     * thread.
     */
    private final Handler handler = new DefaultHandler(Looper.getMainLooper());
    private final PushWebSocketClient webSocket = new PushWebSocketClient();
    /**
     * Kept so that a second init can unregister the earlier callbacks before registering new ones.
     */
    private FemasActivityCallbacks activityCallbacks;
    /**
     * Always stored with a trailing slash when non-empty. It stays unchanged when init runs
     * without a config.
     */
    private String businessHost;
    //是否调试模式
    private boolean debugEnabled;
    /**
     * Null until init runs. getBusinessToken, setMarketLinkType and the timer check all read
     * storage through it.
     */
    private Context appContext;
    private boolean analyticEnabled;
    /**
     * Set only when a Countly key was configured. It gates every Countly call in the lifecycle
     * callbacks.
     */
    private boolean countlyEnabled;
    private IFmAnalyticsListener analyticsListener;
    //交易在线时长
    private int tradeOnlineDuration;
    private long tradeStartTime;

    private FemasBaseApi() {

    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock once the instance exists,
     * and the inner test stops two threads from both creating one.
     */
    public static FemasBaseApi getInstance() {
        if (instance == null) {
            synchronized (FemasBaseApi.class) {
                if (instance == null) {
                    instance = new FemasBaseApi();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: old callbacks are removed, the context is set, HybridX is initialised, the
     * config is applied, and only then are new callbacks registered. With a null config, debug,
     * analytics and host keep their earlier values.
     */
    private synchronized void initSdk(Application app, FmBaseConfig config) {

        if (null == app) {
            throw new IllegalArgumentException("Application cannot be null.");
        }
        // Without this, calling init twice would register two callback objects and every lifecycle
        // event would be handled twice.
        if (null != activityCallbacks) {
            //主动反注册
            app.unregisterActivityLifecycleCallbacks(activityCallbacks);
            activityCallbacks = null;
        }

        this.appContext = app.getApplicationContext();
        //先初始化HybridX
        HybridXManager.getInstance().init(app);

        if (config != null) {
            debugEnabled = config.isEnableDebug();

            String countlyKey = config.getCountlyKey();
            //应用升级参数
            String appUpdateHost = config.getAppUpdateHost();
            String appUpdateKey = config.getAppUpdateKey();
            String appUpdateSecret = config.getAppUpdateSecret();
            boolean autoCheckUpdate = config.isAutoCheckUpdate();

            this.analyticEnabled = config.isEnableAnalytic();
            this.analyticsListener = config.getAnalyticsListener();

            // App update is configured only when host, key and secret are all non-empty. A missing
            // piece skips it silently.
            if (FmStringUtil.isNotEmpty(appUpdateHost) && FmStringUtil.isNotEmpty(appUpdateKey) && FmStringUtil.isNotEmpty(appUpdateSecret)) {
                HybridXManager.getInstance().setAppUpdate(appUpdateHost, appUpdateKey, appUpdateSecret, autoCheckUpdate);
            }

            if (FmStringUtil.isNotEmpty(countlyKey)) {
                CountlyConfig countlyConfig = new CountlyConfig(app, countlyKey, "http://analytics.example");
                countlyConfig.setLoggingEnabled(debugEnabled);//调试模式
                countlyConfig.enableCrashReporting();
                Countly.sharedInstance().init(countlyConfig);
                // A listener supplied in the config takes priority. Countly becomes the analytics
                // listener only when none was given.
                if (this.analyticsListener == null) {
                    this.analyticsListener = new CountlyAnalytics();
                }
                this.countlyEnabled = true;
            }

            String host = config.getBusinessHost();
            // For example, a host "api.host/v1" is stored as "api.host/v1/", so relative paths can
            // be appended. Null or empty hosts are stored as they are.
            if (FmStringUtil.isNotEmpty(host) && (!host.endsWith("/"))) {
                host = host + "/";
            }
            this.businessHost = host;
        }

        //先注册Activity的回调
        app.registerActivityLifecycleCallbacks(this.activityCallbacks = new FemasActivityCallbacks());
        // The private file TRADE_USER is deleted on every init, so its contents never survive a
        // re-initialisation.
        app.deleteFile("TRADE_USER");

        setMarketLinkType();
        String apkChannel = FmSystemInfoUtil.getApkChannel(appContext);
        FmStorageManager.setItem(appContext, "FEMASAPP_APK_CHANNEL", apkChannel);
        FmStorageManager.setItem(appContext, "APK_CHANNEL", apkChannel);

        // 是否正式环境
        Log.d(TAG, "FEMASAPP_IS_PROD_ENVIRONMENT: " + FmSystemInfoUtil.getAppMetaBool(app, "FEMASAPP_IS_PROD_ENVIRONMENT", true));
    }

    /**
     * Both listeners always receive the same outcome: the trimmed response on success, or null
     * when the API cannot be created or the request fails.
     */
    private void requestLinkConfig(String linkUrl, IFemasInitListener marketListener, IFemasInitListener appUpdateListener) {

        BusinessApi linkApi = retrofitApi(linkUrl, BusinessApi.class);
        if (null == linkApi) {
            if (null != marketListener) {
                marketListener.onMarketUrlCallBack(null);
            }
            if (null != appUpdateListener) {
                appUpdateListener.onMarketUrlCallBack(null);
            }
            return;
        }

        FmFundRequest.enqueue(linkApi.getLinkConfig(linkUrl), new FmFundCallBack<LinkConfig>() {
            @Override
            public void onSuccess(Call<LinkConfig> call, LinkConfig response) {
                //分流处理：按权重随机保留一个地址
                List<LinkConfig.LinkItem> linkItems = response.getLink();
                if (null != linkItems) {
                    int size = linkItems.size();
                    // Lists with zero or one entry are passed on untouched. Only longer lists are
                    // reduced to a single chosen link.
                    if (size > 1) {
                        int totalWeight = 0;
                        for (int i = 0; i < size; i++){
                            totalWeight += linkItems.get(i).getWeight();
                        }
                        LinkConfig.LinkItem linkItem = null;
                        if (totalWeight > 0) {
                            Random random = new Random();
                            // Weighted pick: with weights 2, 3 and 5 (total 10), a draw of 6 skips
                            // the first (6-2=4), skips the second (4-3=1) and picks the third
                            // because 1<5. The draw ranges 0–1, 2–4 and 5–9 map to the three
                            // items.
                            int nextInt = random.nextInt(totalWeight);
                            int idx = 0;
                            while (idx < size) {
                                int w = linkItems.get(idx).getWeight();
                                if (nextInt < w) {
                                    linkItem = linkItems.get(idx);
                                    break;
                                }
                                nextInt -= w;
                                idx++;
                            }
                        } else {
                            // When the weights sum to zero or less, every item has an equal
                            // chance.
                            Random random = new Random();
                            int nextInt = random.nextInt(size);
                            linkItem = linkItems.get(nextInt);
                        }
                        // The list is changed in place, so listeners see a response whose link
                        // list holds only the chosen item.
                        linkItems.clear();
                        linkItems.add(linkItem);
                    }
                }
                if (null != marketListener) {
                    marketListener.onMarketUrlCallBack(response);
                }
                if (null != appUpdateListener) {
                    appUpdateListener.onMarketUrlCallBack(response);
                }
            }

            @Override
            public void onFailure(Call<LinkConfig> call, Throwable t) {
                if (null != marketListener) {
                    marketListener.onMarketUrlCallBack(null);
                }
                if (null != appUpdateListener) {
                    appUpdateListener.onMarketUrlCallBack(null);
                }
            }
        });
    }


    /**
     * 建立并使用长连接 <BR/>
     * 先关闭当前长连接再重连
     **/
    @Deprecated
    public synchronized void initStatisticsConnect() {
        // 推送长连接功能（目前暂时弃用）
        closeWebSocket();
        webSocket.connect("ws://192.168.133.57:8075/wukong-push", appContext);
    }

    /**
     * 关闭长连接
     **/
    @Deprecated
    private void closeWebSocket() {
        if (null != webSocket) {
            webSocket.close();
        }
    }

    /**
     * Held as a single Runnable instance because removeCallbacks matches by identity. A fresh
     * lambda on each call would never cancel the posted one.
     */
    private final Runnable tradeTimerTask = this::onTradeTimerTick;

    private void onTradeTimerTick() {
        checkTradeOnlineTime(appContext);
    }

    @Deprecated //暂时不用
    private void setMarketLinkType() {
        if (null != appContext) {
            String linkType;
            Random random = new Random();
            // nextInt(7) yields 0–6. Values 3–6 store "0" (4 in 7) and values 0–2 store "1" (3 in
            // 7).
            int nr = random.nextInt(7);
            if (nr > 2) {
                linkType = "0";
            } else {
                linkType = "1";
            }
            FmStorageManager.setItem(appContext, "MARKET_LINK_TYPE", linkType);
        }
    }

    /**
     * 初始化
     */
    public void init(Application app) {
        initSdk(app, null);
    }

    /**
     * 初始化
     */
    public void init(Application app, FmBaseConfig config) {
        initSdk(app, config);
    }

    /**
     * 注意：当前不提供LogLevel的设置<br/>
     */
    public void enableDebug(boolean debug) {
        // Only the flag changes. Countly logging was fixed from the value at init time and is not
        // updated.
        debugEnabled = debug;
    }

    /**
     * 获取当前调试模式
     **/
    public boolean isEnableDebug() {
        return debugEnabled;
    }

    /**
     * Null until init has run with a config that has a host.
     */
    public String getBusinessHost() {
        return businessHost;
    }

    /**
     * 获取交易Token
     */
    public String getBusinessToken() {
        // The "Bearer " prefix is stripped. If the first stored token is empty, the second key is
        // tried.
        String token = FmStorageManager.read(appContext, "ty_token").replace("Bearer ", "");
        if (FmStringUtil.isNullOrEmpty(token)) {
            token = FmStorageManager.read(appContext, "wkjy_token").replace("Bearer ", "");
        }
        return token;
    }

    /**
     * 获取默认Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 创建Retrofit接口实例，用于上传/下载等场景
     **/
    @Deprecated
    public <T> T retrofitApi(String baseUrl, Class<T> apiClass) {
        // May return null, which requestLinkConfig treats as a failure.
        return FmFundRequest.createApi(baseUrl, apiClass);
    }

    /**
     * 获取分流配置（业务区配置）
     *
     * @param handleUrl 分流地址
     **/
    public void requestMarketUrl(String handleUrl, IFemasInitListener linkInitListener) {
        requestLinkConfig(handleUrl, linkInitListener, null);
    }

    public void requestMarketUrl(String handleUrl, IFemasInitListener linkInitListener, IFemasInitListener updateInitListener) {
        requestLinkConfig(handleUrl, linkInitListener, updateInitListener);
    }

    /**
     * 运营内容分析监听
     */
    @Override
    public void recordEvent(Context context, String eventKey, Map<String, Object> event) {
        // Events are dropped unless a config enabled analytics and a listener exists, either
        // supplied or the Countly fallback.
        if (this.analyticEnabled && (null != analyticsListener)) {
            analyticsListener.recordEvent(context, eventKey, event);
        }
    }

    //交易计时
    public void setTradeOnlineTimer(int duration) {
        // A repeated call with the same duration within the short interval judged by isFastOperate
        // leaves the running timer and its start time untouched.
        boolean isSameAndFastInvoke = this.tradeOnlineDuration == duration && FmSystemInfoUtil.isFastOperate();

        if (duration <= 0) {
            // <=0 时直接清理,表示不需要设置
            clearTradeOnlineTimer();
        } else {
            if (!isSameAndFastInvoke) {
                //先主动清理
                getHandler().removeCallbacks(tradeTimerTask);

                this.tradeOnlineDuration = duration;
                this.tradeStartTime = System.currentTimeMillis();

                // 填入延迟时间
                getHandler().postDelayed(tradeTimerTask, this.tradeOnlineDuration);
                LogUtil.log(TAG, "交易时长setOnlineTimer: " + this.tradeOnlineDuration);
            }
        }
    }

    public void clearTradeOnlineTimer() {
        // 清理定时线程
        getHandler().removeCallbacks(tradeTimerTask);
        // Zeroing both fields makes checkTradeOnlineTime a no-op until a new timer is set.
        this.tradeOnlineDuration = 0;
        this.tradeStartTime = 0l;
        LogUtil.log(TAG, "交易时长clearTimers");
    }

    /**
     * Fires only when a timer is active and the full duration has passed. For example, with a
     * duration of 60000 and a start at T, a check at T+59000 does nothing and a check at T+60000
     * clears the timer and broadcasts.
     */
    private void checkTradeOnlineTime(Context context) {
        long curTime = System.currentTimeMillis();
        if ((tradeOnlineDuration > 0) && tradeStartTime > 0) {
            if ((curTime - tradeStartTime) >= tradeOnlineDuration) {
                // Clearing before broadcasting resets the state, so later checks from activity
                // starts do not send the broadcast again.
                clearTradeOnlineTimer();
                // 通过广播发送消息,由业务接收
                FmBroadcastManager.send(context, "TRADE_ONLINE_TIME_UP", null);
                LogUtil.log(TAG, "交易时长到点");
            }
        }
    }

    /**
     * Being a static nested class, it holds no implicit reference to the outer instance.
     */
    private static class DefaultHandler extends Handler {
        public DefaultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with what 1000 that arrive through the messenger are logged. Other codes
            // are ignored.
            if (msg.what == 1000) {
                final Bundle bundle = msg.getData();
                Log.d(TAG, "handleMessage: " + bundle.get("msg"));
            }
        }
    }

    /**
     * Non-static inner class, so it reads countlyEnabled and the timer state of the owning
     * instance.
     */
    class FemasActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtil.log(TAG, "onActivityCreated: " + activity + " / " + activity.getTaskId());
            if (FemasBaseApi.this.countlyEnabled) {
                Countly.onCreate(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.log(TAG, "onActivityStarted: " + activity + " / " + activity.getTaskId());
            // Countly onStart here pairs with onStop in onActivityStopped, so session tracking
            // follows the visible activities.
            if (FemasBaseApi.this.countlyEnabled) {
                Countly.sharedInstance().onStart(activity);
            }
            // 检测交易是否到点
            checkTradeOnlineTime(activity);
            // Activity加载时对于Activity相关属性的优化设置
            applyActivityDisplaySettings(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.log(TAG, "onActivityResumed: " + activity + " / " + activity.getTaskId());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.log(TAG, "onActivityPaused: " + activity + " / " + activity.getTaskId());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.log(TAG, "onActivityStopped: " + activity + " / " + activity.getTaskId());
            if (FemasBaseApi.this.countlyEnabled) {
                Countly.sharedInstance().onStop();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtil.log(TAG, "onActivitySaveInstanceState: " + activity + " / " + activity.getTaskId());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.log(TAG, "onActivityDestroyed: " + activity + " / " + activity.getTaskId());
        }
    }

    //Activity加载时对于Activity相关属性的优化设置
    private void applyActivityDisplaySettings(Activity activity) {
        // 1.是否进入常亮模式
        if (activity.getLocalClassName().contains("org.skylark.hybridx")) {
            // The flag is stored as a string that defaults to "false". Any value other than
            // "true", ignoring case, turns keep-screen-on off.
            boolean isKeepScreenOn = FmStorageManager.getFmSharedPreferences(activity).getString("isKeepScreenOn", "false").equalsIgnoreCase("true");
            FmSystemInfoUtil.setScreenOn(activity, isKeepScreenOn);
            //语言保持
            FmSystemInfoUtil.getAndSetAppLanguage(activity);
        }
        // 2.固定WebView文字缩放比例，通过反射查找HxWebView字段
        if (activity instanceof HybridActivity) {
            // Only fields declared by the activity's own class are scanned, not those of
            // superclasses. The loop stops at the first HybridContainer field whether or not it is
            // set.
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType().equals(HybridContainer.class)) {
                    field.setAccessible(true);
                    try {
                        HybridContainer container = (HybridContainer) field.get(activity);
                        if (container != null) {
                            for (Field containerField : container.getClass().getDeclaredFields()) {
                                if (containerField.getType().equals(HxWebView.class)) {
                                    containerField.setAccessible(true);
                                    HxWebView webView = (HxWebView) containerField.get(container);
                                    if (webView != null) {
                                        // Text zoom 100 keeps web content at 100% whatever font
                                        // scale the system uses.
                                        webView.getSettings().setTextZoom(100);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    } catch (IllegalAccessException ie) {
                        ie.printStackTrace();
                        break;
                    }
                }
            }
        }

        // Same zoom fix for activities that hold the web view directly. If field access fails, the
        // view stays null and nothing is changed.
        if (activity instanceof RemoteActivity) {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType().equals(HxWebView.class)) {
                    field.setAccessible(true);
                    HxWebView webView = null;
                    try {
                        webView = (HxWebView) field.get(activity);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (webView != null) {
                        webView.getSettings().setTextZoom(100);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A local binder of FmPushService is started directly. Any other binder is reached through a
     * Messenger, with replyTo set so the service can answer to this object's handler.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            //连接成功
            Log.d(TAG, "onServiceConnected: " + componentName.toString());
            if ((service instanceof FmPushService.LocalBinder)) {
                //调用服务内方法
                FmPushService.LocalBinder notificationMessageBinder = (FmPushService.LocalBinder) service;
                notificationMessageBinder.start();
            } else {
                Messenger messenger = new Messenger(service);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("msg", "你好Service，我是客户端");
                msg.setData(data);
                // The messenger field is declared further down, but this runs only when a
                // connection is made, after construction, so it is already set.
                msg.replyTo = FemasBaseApi.this.messenger;
                msg.what = 1001;
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //失去连接
            Log.d(TAG, "onServiceDisconnected: " + componentName.toString());
        }
    };

    /**
     * Wraps the main-thread handler, so replies sent to it are handled by
     * DefaultHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(handler);
}

/*
 * Runs the launch screen. A second after the first resume it closes if the app is already running;
 * otherwise it checks the policy agreement, showing PolicyDialog when needed. On agreement it
 * requests the ad and the market link config, then either opens the guide pages or shows the
 * stored ad with a countdown. The no-ad, guide, countdown, skip and failed-ad paths all lead to
 * launchMainPage, which waits briefly on a one-count latch for the link config, builds the version
 * and ip info and a normalized entry uri, then starts FmHybridActivity in a fresh task and
 * finishes. The ad request only writes the ad image, link and duration to shared preferences and
 * preloads the image; loadAdImage and onAdClick read those keys back.
 */
package com.talsaza.femas.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.talsaza.femas.common.R;
import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.api.FmFundRequest;
import com.talsaza.femas.common.bean.FmAD;
import com.talsaza.femas.common.bean.FmAppVersionInfo;
import com.talsaza.femas.common.bean.LinkConfig;
import com.talsaza.femas.common.interfaces.FemasInitListenerDefaults;
import com.talsaza.femas.common.interfaces.FmCallBackLifecycle;
import com.talsaza.femas.common.interfaces.FmFundCallBack;
import com.talsaza.femas.common.interfaces.FmPolicyRuleListenerDefaults;
import com.talsaza.femas.common.interfaces.IFemasInitListener;
import com.talsaza.femas.common.interfaces.IFmPolicyRuleListener;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.common.view.dialog.PolicyDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * 启动页
 *
 */
public class FmSplashActivity extends FmBaseActivity implements IFemasInitListener, IFmPolicyRuleListener {
    private static final String TAG = FmSplashActivity.class.getSimpleName();
    /**
     * Count of 1, so the first onMarketUrlCallBack, or the end of launchMainPage's wait, releases
     * it. Later callbacks still replace mLinkConfig.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);
    /**
     * Ticks once a second after the 1.5 s first delay set by startCountdown: with the default
     * duration 3 the label shows 3s, then 2s, then 1s, and the third tick reaches 0 and calls
     * launchMainPage instead of reposting.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if(countdown <= 0){
                launchMainPage();
            }else{
                mCountdownView.setText(countdown + "s " + getString(R.string.f_skip));
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * True from onCreate until checkAlreadyRunning first runs, so the running check and the policy
     * flow start at most once per instance even if onResume repeats.
     */
    private boolean mIsWaiting;
    /**
     * Bound to the main looper, so the post from the latch-waiting thread in launchMainPage runs
     * on the UI thread.
     */
    private Handler handler;
    private TextView mMessageView;
    private LinkConfig mLinkConfig;
    private ImageView mAdImageView;
    private TextView mCountdownView;
    /**
     * Read in onCreate; compared with and saved under femas_app_version, and sent as
     * currentVersion.
     */
    protected String mCurAppVersionName;
    /**
     * Seconds left on the ad, seeded from femasAdDuration with a default of 3.
     */
    private int countdown;
    /**
     * Entry page from the launching intent; launchMainPage rewrites it into an index.html route.
     */
    private String mUri;

    @Override
    public final void onMarketUrlCallBack(LinkConfig linkConfig) {
        this.mLinkConfig = linkConfig;
        mCountDownLatch.countDown();
    }

    @Override
    protected final boolean isKeepScreenOn() {
        return true;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final int setContentView() {
        return R.layout.f_activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent activityDataIntent = getIntent();

        // A running app with is_splash_page absent or true closes this splash; finish does not
        // return, so the rest of onCreate still runs.
        if (FmSystemInfoUtil.isAppAlreadyRunning(FmSplashActivity.this)
                && activityDataIntent != null
                && activityDataIntent.getBooleanExtra("is_splash_page", true)) {
            finish();
        }
        if (activityDataIntent != null) {
            mUri = activityDataIntent.getStringExtra("uri");
            // The uri extra wins; the uri query parameter of the intent data is only a fallback,
            // so data ending in ?uri=/trade gives /trade.
            if (FmStringUtil.isNullOrEmpty(mUri)) {
                Uri data = activityDataIntent.getData();
                if (data != null) mUri = data.getQueryParameter("uri");
            }
        }
        mCurAppVersionName = FmSystemInfoUtil.getVersionName(this);
        mIsWaiting = true;
        handler = new Handler(Looper.getMainLooper());

        mMessageView = findViewById(R.id.f_message_view);
        mAdImageView = findViewById(R.id.f_ad_image_view);

        // When the window background is not used as the splash image, the logo view is shown
        // instead.
        if (!isShowWindowImage()) {
            findViewById(R.id.f_splash_logo).setVisibility(View.VISIBLE);
        }

        mCountdownView = findViewById(R.id.f_skip_view);
        mCountdownView.setOnClickListener(this::skipSplash);
        mAdImageView.setOnClickListener(this::onAdClick);
    }


    /**
     * Stores the version info JSON under two keys, then passes the uri, that JSON as params and
     * configJson as options. NEW_TASK with CLEAR_TASK starts a fresh task so back cannot return to
     * the splash, and the finally block finishes the splash even if the start fails.
     */
    protected void launchHybridH5MainPage(String uri, FmAppVersionInfo.Builder appVersionInfoBuilder, String configJson) {
        String appVersionInfoJson = FmGsonUtil.toJson(appVersionInfoBuilder.build());
        FmStorageManager.save(this, "femas_version_info", appVersionInfoJson);
        FmStorageManager.save(this, "talsaza_version_info", appVersionInfoJson);

        Intent intent = new Intent(FmSplashActivity.this, FmHybridActivity.class);
        //需要携带的uri参数
        intent.putExtra("uri", uri);
        intent.putExtra("params", appVersionInfoJson);
        intent.putExtra("options", configJson);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * A missing key reads as the empty default; since launchMainPage saves the current name, only
     * launches before that save see a change.
     */
    private boolean isVersionChanged() {
        String savedVersion = sharedPreferences.getString("femas_app_version", "");
        return !savedVersion.equals(mCurAppVersionName);
    }

    /**
     * Callable from worker threads, because the text update goes through runOnUiThread.
     */
    protected void updateMsgView(String value) {
        runOnUiThread(() -> setMessageText(value));
    }

    private void setMessageText(String value) {
        mMessageView.setText(value);
    }


    /**
     * Waits up to 3 seconds until onMarketUrlCallBack releases the latch, on another thread when
     * called on the main thread, and then comes back here on the main thread unless the splash is
     * finishing. On timeout it carries on with mLinkConfig still null, and none of the ip fields
     * are set.
     */
    private void launchMainPage() {
        // Only a main-thread call with the latch still held hands the wait to a thread, so the UI
        // thread never blocks; other calls fall through.
        if (mCountDownLatch.getCount() > 0 && Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> {
                try {
                    mCountDownLatch.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Released or timed out: the call below passes the wait at once.
                mCountDownLatch.countDown();
                handler.post(() -> {
                    if (!isFinishing()) launchMainPage();
                });
            }).start();
            return;
        }
        // After release this returns at once; a call from another thread can still block here for
        // up to 3 s.
        try {
            //防止卡死
            mCountDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The check runs before the save, so isFirstInstall is true on the first launch of a new
        // version name and false on later ones.
        boolean versionChanged = isVersionChanged();
        //判断当前版本是否发生变化，如果发生了变化就重新保存版本号
        if (versionChanged) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("femas_app_version", mCurAppVersionName);
            editor.apply();
        }

        int curVersionNum = FmSystemInfoUtil.getVersionCode(this);
        FmAppVersionInfo.Builder versionInfoBuilder = new FmAppVersionInfo.Builder("android")
                .currentVersion(mCurAppVersionName)
                .currentReleaseTime("")
                .currentVersionNum(curVersionNum)
                .isFirstInstall(versionChanged);
        // Ip fields come only from the first link item; with no config only the base version info
        // is sent.
        if (mLinkConfig != null) {
            versionInfoBuilder.ipConfig(mLinkConfig.getConfig_url());
            List<LinkConfig.LinkItem> linkItems = mLinkConfig.getLink();
            if (linkItems != null && !linkItems.isEmpty()) {
                LinkConfig.LinkItem linkItem = linkItems.get(0);
                String ip_push = linkItem.getIp_push();
                String ip_query = linkItem.getIp_query();
                String ip_detail = linkItem.getIp_detail();
                String ip_warn = linkItem.getIp_warn();
                versionInfoBuilder.ipPush(ip_push).ipQuery(ip_query).ipDeail(ip_detail).ipWarn(ip_warn);
            }
        }

        //这里配置主页面入口
        if (FmStringUtil.isNullOrEmpty(mUri)) mUri = "index.html";
        // Routes without html become hash routes: /trade, #/trade and trade all give
        // index.html#/trade, and an empty uri becomes plain index.html.
        if (!mUri.contains("html")) {
            if (mUri.startsWith("/")) mUri = "index.html#" + mUri;
            else if (mUri.startsWith("#/")) mUri = "index.html" + mUri;
            else mUri = "index.html#/" + mUri;
        }
        // The part between the first and second # becomes indexPageName, e.g. /trade for
        // index.html#/trade; plain index.html sets none.
        if (mUri.contains("#")) {
            String[] uris = mUri.split("#");
            if (uris.length > 1) versionInfoBuilder.indexPageName(uris[1]);
        }
        // The options mark the page as the main page with its top bar hidden.
        launchHybridH5MainPage(mUri, versionInfoBuilder, "{\"isMainPage\":true,\"topBarVisibility\":\"hidden\"}");
    }

    /**
     * Passes this activity, whose onMarketUrlCallBack releases the latch launchMainPage waits on;
     * onPolicyRuleCallBack calls this with both arguments null.
     */
    protected void requestMarketUrl(String linkUrl, IFemasInitListener initListener) {
        FemasBaseApi.getInstance().requestMarketUrl(linkUrl, this, initListener);
    }

    /**
     * 请求广告
     */
    protected void onADDownLoad(Call<FmAD> adCall) {
        // onSuccess writes the ad keys that loadAdImage, startCountdown and onAdClick read, and
        // preloads the image into Glide's disk cache; onPolicyRuleCallBack passes a null call.
        FmFundRequest.enqueue(adCall, new FmFundCallBack<FmAD>() {
            @Override
            public void beforeRequest() {
                FmCallBackLifecycle.beforeRequest(this);
            }

            @Override
            public void onSuccess(Call<FmAD> call, FmAD adResponse) {
                List<FmAD.AdItem> data = adResponse.getData();
                // An empty list clears the stored image so no ad shows; a null first item leaves
                // every key as it was.
                if(data == null || data.isEmpty()) {
                    sharedPreferences.edit().remove("femasAdUrl").apply();
                    return;
                }
                FmAD.AdItem adItem = data.get(0);
                if (adItem == null) {
                    return;
                }
                String id = adItem.getId();
                String picUrl = adItem.getPicUrl();
                if (TextUtils.isEmpty(picUrl)) {
                    // adPic is the fallback when picUrl is empty.
                    picUrl = adItem.getAdPic();
                }
                // A missing isLink counts as a link; otherwise only "1" does.
                boolean isLink = adItem.getIsLink() == null || "1".equals(adItem.getIsLink());
                String link = adItem.getLink();
                int duration = adItem.getDuration();

                if (FmStringUtil.isNullOrEmpty(picUrl)) {
                    sharedPreferences.edit().remove("femasAdUrl").apply();
                    return;
                }

                //如果与最新返回的地址相同，就无需再处理了
                String lastUrl = sharedPreferences.getString("femasAdUrl", "");
                // An image equal to the stored one returns here, leaving the stored href and
                // duration unchanged.
                if (!FmStringUtil.isNullOrEmpty(lastUrl)
                        && picUrl.equals(lastUrl)) {
                    return;
                }
                sharedPreferences.edit().putString("femasAdUrl", picUrl).apply();
                if (isLink) {
                    if (FmStringUtil.isNotEmpty(link)) {
                        // The id is appended only when there is one and the link has no query yet:
                        // link ad.html with id 42 gives ad.html?id=42.
                        if (!FmStringUtil.isNotEmpty(id) || link.contains("?")) {
                            sharedPreferences.edit().putString("femasAdHref", link).apply();
                        } else {
                            sharedPreferences.edit().putString("femasAdHref", link + "?id=" + id).apply();
                        }
                    } else {
                        // With no link the bare id is stored as the href.
                        sharedPreferences.edit().putString("femasAdHref", id).apply();
                    }
                } else {
                    sharedPreferences.edit().remove("femasAdHref").apply();
                }
                // A non-positive duration removes the key, so startCountdown falls back to 3
                // seconds.
                if (duration > 0) {
                    sharedPreferences.edit().putInt("femasAdDuration", duration).apply();
                } else {
                    sharedPreferences.edit().remove("femasAdDuration").apply();
                }
                //接口调用成功，预加载图片，加快下次进入速度
                if (!isDestroyed() && !isFinishing()) {
                    Glide.with(FmSplashActivity.this)
                            .asBitmap()
                            .load(picUrl)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    Log.d(TAG, "onPreLoadFailed: ");
                                    // Returning false leaves Glide's normal handling in place;
                                    // both callbacks only log.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    Log.d(TAG, "onResourceReady: ");
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .preload();
                }
            }

            @Override
            public void onFailure(Call<FmAD> call,Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse() {
                FmCallBackLifecycle.onResponse(this);
            }
        });
    }

    @Override
    public void onPrivacyPolicyClick(Context context) {
        FmPolicyRuleListenerDefaults.onPrivacyPolicyClick(this, context);
    }

    @Override
    public void onUserAgreementClick(Context context) {
        FmPolicyRuleListenerDefaults.onUserAgreementClick(this,context);
    }

    @Override
    public void onTradeInstrumentsCallBack(@NonNull List tradeInstruments) {
        FemasInitListenerDefaults.onTradeInstrumentsCallBack(this, tradeInstruments);
    }

    /**
     * Hook for subclasses to handle an ad tap; returning true stops the countdown, so the main
     * page no longer opens on its own.
     */
    protected boolean onAdImageClick(@NonNull String originAdHref) {
        return false;
    }

    /**
     * Null or empty ids skip the guide and open the main page after 500 ms, which is what the null
     * from onPolicyRuleCallBack does. Otherwise the guide's result reaches onActivityResult; a
     * failed start is only logged.
     */
    protected void launchUserGuidePage(int[] imageResIds) {
        if (imageResIds == null || imageResIds.length == 0) {
            handler.postDelayed(this::launchMainPage, 500);
            return;
        }

        Intent intent = new Intent(this, FmUserGuideActivity.class);
        intent.putExtra("image_res_ids", imageResIds);
        try {
            startActivityForResult(intent, 1);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        launchMainPage();
    }

    /**
     * Runs a second after the first resume: a running app closes the splash, otherwise the policy
     * check follows 500 ms later.
     */
    private void checkAlreadyRunning() {
        if (!mIsWaiting) return;
        if (FmSystemInfoUtil.isAppAlreadyRunning(FmSplashActivity.this)
                && getIntent() != null
                && getIntent().getBooleanExtra("is_splash_page", true)) {
            finish();
        } else {
            handler.postDelayed(this::checkPolicyAndProceed, 500);
        }
        mIsWaiting = false;
    }

    @Override
    public void onPolicyRuleCallBack(boolean agreed) {
        // Agreement starts the ad and link config requests before choosing the next page, so the
        // config can arrive while the guide or ad shows; refusal finishes and ends the process
        // with System.exit.
        if (agreed) {
            FmBroadcastManager.send(this, "AGREE_APP_RULE", null);
            //请求广告
            onADDownLoad(null);
            //获取配置ip
            requestMarketUrl(null, null);
            //判定启动主页还是指引页
            if (isVersionChanged()) launchUserGuidePage(null);
            else loadAdImage(); //加载广告图
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 是否使用窗口背景图，否则显示启动图标
     */
    protected boolean isShowWindowImage() {
        return true;
    }

    /**
     * 是否需要检查应用协议
     */
    protected boolean isCheckAppRule() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 1 s delay comes before the running check, and it is posted only while mIsWaiting.
        if (!mIsWaiting) return;
        //停顿一秒再处理
        handler.postDelayed(this::checkAlreadyRunning, 1000);
    }

    @Override
    protected void onDestroy() {
        // A closed splash opens nothing: the pending checks, countdown and launches go with it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 跳过
     */
    private void skipSplash(View view) {
        // isFastOperate drops rapid repeat taps; the countdown is removed first so it cannot
        // launch the main page again.
        if (FmSystemInfoUtil.isFastOperate()) return;
        handler.removeCallbacks(countdownRunnable);
        launchMainPage();
    }

    /**
     * 跳转到广告页面
     */
    private void onAdClick(View view) {
        // A tap does nothing without a stored href; the countdown stops only when onAdImageClick
        // returns true.
        String originAdHref = sharedPreferences.getString("femasAdHref", "");
        if (FmStringUtil.isNotEmpty(originAdHref) && !FmSystemInfoUtil.isFastOperate()) {
            if (onAdImageClick(originAdHref)) {
                handler.removeCallbacks(countdownRunnable);
            }
        }
    }

    /**
     * 加载广告图片
     */
    private void loadAdImage() {
        // With no stored ad the main page opens after 1 s; otherwise mAdImageTarget shows the ad
        // and starts the countdown.
        String adUrl = sharedPreferences.getString("femasAdUrl", "");
        if (FmStringUtil.isNullOrEmpty(adUrl)) {
            handler.postDelayed(this::launchMainPage, 1000);
            return;
        }
        Glide.with(this).asBitmap().load(adUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.d(TAG, "onLoadFailed: ");
                        // Returning true consumes the failure so mAdImageTarget is not notified,
                        // and the main page opens 500 ms later instead.
                        handler.postDelayed(this::retryLaunch, 500);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    private void retryLaunch() {
                        launchMainPage();
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(mAdImageTarget);
    }

    private void startCountdown() {
        handler.removeCallbacks(countdownRunnable);
        // The earlier removal keeps a repeat call from running two countdowns; the first tick
        // comes 1.5 s after the label shows the full count.
        countdown = sharedPreferences.getInt("femasAdDuration", 3);
        mCountdownView.setText(countdown + "s " + getString(R.string.f_skip));
        handler.postDelayed(countdownRunnable, 1500);
    }

    private void checkPolicyAndProceed() {
        // The dialog, with this activity as listener, appears only when the rule check is on and
        // not yet passed; otherwise the flow proceeds as if agreed.
        boolean passed = PolicyDialog.checkPolicyRule(this);
        if (isCheckAppRule() && !passed) {
            PolicyDialog.show(this, this);
        } else {
            onPolicyRuleCallBack(true);
        }
    }

    /**
     * Glide target for the ad: once loaded it shows the image and the skip label and starts the
     * countdown; clearing is ignored.
     */
    private final CustomTarget<Bitmap> mAdImageTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            mAdImageView.setImageBitmap(bitmap);
            mAdImageView.setVisibility(View.VISIBLE);
            mCountdownView.setVisibility(View.VISIBLE);
            startCountdown();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            //ignore it
        }
    };
}

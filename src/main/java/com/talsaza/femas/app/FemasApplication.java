/*
 * Runs once at process start: reads the app's manifest meta-data, builds the shared FmBaseConfig
 * from it and initialises the base SDK, then the push SDK and then the share SDK, in that order.
 * The push SDK gets the same debug flag as the base config.
 */
package com.talsaza.femas.app;

import android.app.Application;

import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.bean.FmBaseConfig;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.push.api.FemasPushApi;
import com.talsaza.femas.share.api.FemasShareApi;

/**
 * 应用入口：按清单中的 meta-data 初始化各个 SDK
 */
public class FemasApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // When the FEMASAPP_DEBUG key is absent, or no meta-data can be read, debug stays false.
        boolean debug = FmSystemInfoUtil.getAppMetaBool(this, "FEMASAPP_DEBUG", false);
        // Each absent string key reaches the builder as "", because getAppMetaStr falls back to an
        // empty string; analytics is switched on here whatever the manifest holds.
        FmBaseConfig config = new FmBaseConfig.Builder()
                .businessHost(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_BUSINESS_HOST"))
                .countlyKey(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_COUNTLY_KEY"))
                .appUpdateHost(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_APP_UPDATE_HOST"))
                .appUpdateKey(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_APP_UPDATE_KEY"))
                .appUpdateSecret(FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_APP_UPDATE_SECRET"))
                .enableDebug(debug)
                .isEnableAnalytic(true)
                .build();
        // The base SDK is set up before push and share; push gets its debug flag before its own
        // init runs.
        FemasBaseApi.getInstance().init(this, config);
        FemasPushApi.getInstance().enableDebug(this, debug);
        FemasPushApi.getInstance().init(this);
        FemasShareApi.getInstance().init(this);
    }
}

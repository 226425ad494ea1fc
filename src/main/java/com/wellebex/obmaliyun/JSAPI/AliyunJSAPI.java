/*
 * Provides a lazily created shared face-check session whose parent is given a display label.
 */
package com.wellebex.obmaliyun.JSAPI;

import android.app.Activity;

import com.wellebex.obmbase.JSAPI.VendorFaceJSAPI;

import org.json.JSONObject;

/** Aliyun face check: a vendor face check. */
public class AliyunJSAPI extends VendorFaceJSAPI {
    private static AliyunJSAPI mInstance;

    public AliyunJSAPI() {
        super("阿里云实人认证");
    }

    public static synchronized AliyunJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new AliyunJSAPI();
        }
        return mInstance;
    }

    public void initVideoSDK(Activity activity, final JSONObject params) {
        // Each call replaces the shared instance's activity and then hands the page's params to
        // open.
        this.activity = activity;
        open(-1, params);
    }
}

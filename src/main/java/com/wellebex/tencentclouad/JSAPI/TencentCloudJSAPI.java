/*
 * A singleton face check. registered keeps the host activity in the inherited field, and
 * initFaceSDK starts the vendor flow through open with request code -1 and the page's parameters.
 */
package com.wellebex.tencentclouad.JSAPI;

import android.app.Activity;

import com.wellebex.obmbase.JSAPI.VendorFaceJSAPI;

import org.json.JSONObject;

/** Tencent Cloud face check: a vendor face check. */
public class TencentCloudJSAPI extends VendorFaceJSAPI {
    private static TencentCloudJSAPI mInstance;

    public TencentCloudJSAPI() {
        super("腾讯云人脸核身");
    }

    public static synchronized TencentCloudJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new TencentCloudJSAPI();
        }
        return mInstance;
    }

    public void registered(Activity activity) {
        this.activity = activity;
    }

    public void initFaceSDK(final JSONObject params) {
        open(-1, params);
    }
}

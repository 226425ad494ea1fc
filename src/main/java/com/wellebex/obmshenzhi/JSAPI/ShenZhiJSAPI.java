package com.wellebex.obmshenzhi.JSAPI;

import android.app.Activity;

import com.wellebex.obmbase.JSAPI.VendorFaceJSAPI;
import com.wellebex.obmbase.activity.ObmActivity;

import org.json.JSONObject;

/**
 * ShenZhi face check: the vendor's screen, started for ObmActivity's request code 37. A finished
 * check sets result code 22; a cancel leaves it, and ObmActivity reports "5" through callJSFunc.
 */
public class ShenZhiJSAPI extends VendorFaceJSAPI {
    private static ShenZhiJSAPI mInstance;

    public ShenZhiJSAPI() {
        super("深至人脸认证");
    }

    public static synchronized ShenZhiJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new ShenZhiJSAPI();
        }
        return mInstance;
    }

    public void initFaceSDK(Activity activity, final JSONObject params) {
        this.activity = activity;
        open(ObmActivity.SHENZHI_FACE_REQUEST_CODE, params);
    }

    @Override
    protected void onFinished(Activity screen) {
        screen.setResult(ObmActivity.RESULT_CODE);
    }

    @Override
    protected void onCancel() {
        // ObmActivity reports the cancel from the result code.
    }
}

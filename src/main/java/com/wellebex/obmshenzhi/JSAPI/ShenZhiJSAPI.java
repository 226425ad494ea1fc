package com.wellebex.obmshenzhi.JSAPI;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.obmbase.activity.ObmActivity;

import org.json.JSONObject;

import standin.vendor.VendorSessionActivity;

/**
 * ShenZhi face check: the vendor's screen, started for ObmActivity's request code 37. A finished
 * check sets result code 22; a cancel leaves it, and ObmActivity reports "5" through callJSFunc.
 */
public class ShenZhiJSAPI {
    private static ShenZhiJSAPI mInstance;
    private Activity activity;

    public static synchronized ShenZhiJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new ShenZhiJSAPI();
        }
        return mInstance;
    }

    public void initFaceSDK(Activity activity, final JSONObject params) {
        this.activity = activity;
        VendorSessionActivity.open(activity, ObmActivity.SHENZHI_FACE_REQUEST_CODE, "深至人脸认证",
                "姓名:" + params.optString("name") + "\n身份证:" + params.optString("idNo"),
                new String[]{"完成", "取消"}, (screen, button, seconds) -> {
                    if (button == 0) {
                        screen.setResult(ObmActivity.RESULT_CODE);
                        callJSFunc("1", "刷脸成功", identity(params, seconds));
                    }
                });
    }

    private static String identity(JSONObject params, long seconds) {
        return "{\"name\":" + JSONObject.quote(params.optString("name")) + ",\"idNo\":"
                + JSONObject.quote(params.optString("idNo")) + ",\"duration\":" + seconds + "}";
    }

    /** Same broadcast as BaiduJSAPI.callJSFunc. */
    public void callJSFunc(String code, String info, String result) {
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        intent.putExtra("result", result);
        intent.putExtra("resultType", "1");
        activity.sendBroadcast(intent);
    }
}

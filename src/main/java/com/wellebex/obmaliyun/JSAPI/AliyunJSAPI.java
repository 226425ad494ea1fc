package com.wellebex.obmaliyun.JSAPI;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import standin.vendor.VendorSessionActivity;

/** Aliyun face check: the vendor's screen; the outcome goes to the page as a broadcast. */
public class AliyunJSAPI {
    private static AliyunJSAPI mInstance;
    private Activity activity;

    public static synchronized AliyunJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new AliyunJSAPI();
        }
        return mInstance;
    }

    public void initVideoSDK(Activity activity, final JSONObject params) {
        this.activity = activity;
        VendorSessionActivity.open(activity, -1, "阿里云实人认证",
                "姓名:" + params.optString("name") + "\n身份证:" + params.optString("idNo"),
                new String[]{"完成", "取消"}, (screen, button, seconds) -> {
                    if (button == 0) {
                        callJSFunc("1", "刷脸成功", identity(params, seconds));
                    } else {
                        callJSFunc("5", "认证取消", "");
                    }
                });
    }

    private static String identity(JSONObject params, long seconds) {
        return "{\"name\":" + JSONObject.quote(params.optString("name")) + ",\"idNo\":"
                + JSONObject.quote(params.optString("idNo")) + ",\"duration\":" + seconds + "}";
    }

    /** Same broadcast as BaiduJSAPI.callJSFunc. */
    private void callJSFunc(String code, String info, String result) {
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        intent.putExtra("result", result);
        intent.putExtra("resultType", "1");
        activity.sendBroadcast(intent);
    }
}

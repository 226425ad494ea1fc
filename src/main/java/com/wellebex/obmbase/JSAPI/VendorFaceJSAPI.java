package com.wellebex.obmbase.JSAPI;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import standin.vendor.VendorSessionActivity;

/**
 * A vendor's face check (Aliyun, Tencent Cloud, ShenZhi): the vendor's screen; the outcome goes to
 * the page as a broadcast.
 */
public class VendorFaceJSAPI {
    private final String title;
    protected Activity activity;

    protected VendorFaceJSAPI(String title) {
        this.title = title;
    }

    /** 完成 reports "1" with the checked identity and the check's length; 取消 or BACK goes to onCancel. */
    protected void open(int requestCode, final JSONObject params) {
        VendorSessionActivity.open(activity, requestCode, title,
                "姓名:" + params.optString("name") + "\n身份证:" + params.optString("idNo"),
                new String[]{"完成", "取消"}, (screen, button, seconds) -> {
                    if (button == 0) {
                        onFinished(screen);
                        callJSFunc("1", "刷脸成功", "{\"name\":" + JSONObject.quote(params.optString("name"))
                                + ",\"idNo\":" + JSONObject.quote(params.optString("idNo")) + ",\"duration\":" + seconds + "}");
                    } else {
                        onCancel();
                    }
                });
    }

    /** Called on the vendor's screen before a finished check is reported. */
    protected void onFinished(Activity screen) {
    }

    protected void onCancel() {
        callJSFunc("5", "认证取消", "");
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

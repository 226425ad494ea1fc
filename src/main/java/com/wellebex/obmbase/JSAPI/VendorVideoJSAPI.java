package com.wellebex.obmbase.JSAPI;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import standin.vendor.VendorSessionActivity;

/**
 * A vendor's video session (CloudRoom, AnyChat AI): the vendor's session screen; its end is
 * reported to the page with what the session was given and its length ("5" hung up by the person,
 * "4" ended by the page).
 */
public class VendorVideoJSAPI {
    private final String title;
    private Activity activity;
    private JSONObject session = new JSONObject();

    protected VendorVideoJSAPI(String title) {
        this.title = title;
    }

    public void registered(Activity activity) {
        this.activity = activity;
    }

    public void initVideoSDK(JSONObject params) {
        session = params;
        VendorSessionActivity.open(activity, -1, title, "用户:" + params.optString("userName"),
                new String[]{"挂断"}, (screen, button, seconds) -> report("5", "视频已挂断", seconds));
    }

    public void logout(JSONObject params) {
        long seconds = VendorSessionActivity.close();
        if (seconds >= 0) {
            report("4", "视频已退出", seconds);
        }
    }

    private void report(String code, String info, long seconds) {
        try {
            JSONObject result = new JSONObject(session.toString()).put("duration", seconds);
            LightJSAPI.getInstance().callJSFunc(code, info, "", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

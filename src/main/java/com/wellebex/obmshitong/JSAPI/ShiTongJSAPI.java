package com.wellebex.obmshitong.JSAPI;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

import standin.vendor.VendorSessionActivity;

/** ShiTong two-way video: joins the call as the user code at the server, reports its end. */
public class ShiTongJSAPI {
    private static ShiTongJSAPI mInstance;
    private String userCode;
    private String url;

    public static synchronized ShiTongJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new ShiTongJSAPI();
        }
        return mInstance;
    }

    public void setMyUserCode(String userCode) {
        this.userCode = userCode;
    }

    /** url: "ip[:port]" of the video server. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** A call needs a user code and a server; without them it cannot be joined. */
    public void initVideoSDK(JSONObject params, Activity activity) {
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(url)) {
            throw new IllegalStateException("user code or server missing");
        }
        final String user = userCode;
        final String server = url;
        VendorSessionActivity.open(activity, -1, "视通双向视频", "用户:" + user + "\n服务器:" + server,
                new String[]{"挂断"}, (screen, button, seconds) -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("userName", user);
                        result.put("server", server);
                        result.put("duration", seconds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LightJSAPI.getInstance().callJSFunc("5", "视频已挂断", "", result.toString());
                });
    }
}

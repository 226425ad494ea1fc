/*
 * Starts a video call. registered stores the activity and setOperatorConfig stores default
 * settings. initVideoSDK merges the page's params over those defaults, hands the result to
 * VideoManager and opens the call screen. registered must be called before initVideoSDK.
 */
package com.wellebex.obmanychat.JSAPI;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.obmanychat.video.TwoVideoActivity;
import com.wellebex.obmanychat.video.VideoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** AnyChat video: the call runs in TwoVideoActivity through VideoManager. */
public class AnyChatJSAPI {
    private static AnyChatJSAPI mInstance;
    private Activity activity;
    /**
     * Starts empty, so initVideoSDK works without setOperatorConfig.
     */
    private JSONObject operatorConfig = new JSONObject();

    public static synchronized AnyChatJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new AnyChatJSAPI();
        }
        return mInstance;
    }

    public void registered(Activity activity) {
        this.activity = activity;
    }

    /** Operator settings, used under the page's parameters by the next initVideoSDK. */
    public void setOperatorConfig(JSONObject config) {
        operatorConfig = config;
    }

    public void initVideoSDK(JSONObject params) throws JSONException {
        // The copy is made through JSON text, so the merge never alters the stored operator
        // config; a null config fails here.
        JSONObject session = new JSONObject(operatorConfig.toString());
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Page values overwrite operator values that share a key, so operator {a:1,b:2} with
            // params {b:3} gives {a:1,b:3}.
            session.put(key, params.get(key));
        }
        VideoManager.getInstance().prepare(session);
        activity.startActivity(new Intent(activity, TwoVideoActivity.class));
    }

    public void logout(JSONObject params) {
        // The params are ignored; the end code and message are always the same.
        VideoManager.getInstance().end("4", "视频已退出");
    }
}

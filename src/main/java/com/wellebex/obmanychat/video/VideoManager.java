package com.wellebex.obmanychat.video;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the AnyChat call inside TwoVideoActivity: shows the call, lets the person hang up, and
 * reports the end to the page ("5" hung up by the person, "4" ended by the page) with what the
 * call was given and its length.
 */
public class VideoManager {
    private static VideoManager instance;
    private JSONObject session = new JSONObject();
    private TwoVideoActivity activity;
    private TextView status;
    private TextView speed;
    private long startedAt;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /** The parameters of the next call (user, server, room, agent). */
    public void prepare(JSONObject params) {
        session = params;
    }

    public void setActivity(TwoVideoActivity viewActivity, Context ctx) {
        activity = viewActivity;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView user = new TextView(activity);
        user.setText("视频见证:" + session.optString("userName"));
        panel.addView(user);
        status = new TextView(activity);
        status.setText("通话中");
        panel.addView(status);
        speed = new TextView(activity);
        panel.addView(speed);
        Button hangUp = new Button(activity);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> end("5", "视频已挂断"));
        panel.addView(hangUp);
        activity.relativeLayout.addView(panel);
    }

    public void onPause() {
        if (status != null) {
            status.setText("通话暂停");
        }
    }

    public void onRestart() {
        if (status != null) {
            status.setText("正在恢复通话");
        }
    }

    public void onResume() {
        if (status != null) {
            status.setText("通话中");
        }
    }

    /** speeds: "down,up" in KB/s. */
    public void showSpeeds(String speeds) {
        String[] parts = speeds == null ? new String[0] : speeds.split(",");
        if (speed != null && parts.length == 2) {
            speed.setText("下行" + parts[0] + "KB/s 上行" + parts[1] + "KB/s");
        }
    }

    /** Ends the running call, if any, and tells the page. */
    public void end(String code, String info) {
        TwoVideoActivity screen = activity;
        if (screen == null) {
            return;
        }
        activity = null;
        status = null;
        speed = null;
        screen.finish();
        try {
            JSONObject result = new JSONObject(session.toString())
                    .put("duration", (SystemClock.elapsedRealtime() - startedAt) / 1000);
            LightJSAPI.getInstance().callJSFunc(code, info, "", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

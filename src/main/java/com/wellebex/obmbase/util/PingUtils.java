package com.wellebex.obmbase.util;

import android.net.Uri;
import android.util.Log;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network delay to the page's server: the time to open a connection to the host and port of
 * params.url, measured off the UI thread and answered through LightJSAPI.callPingBack as
 * {url, delayTime} in milliseconds (-1 when no connection could be made).
 */
public class PingUtils {
    private static final int TIMEOUT_MS = 5000;

    public static void ping(JSONObject params) {
        final String url = params.optString("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("url", url);
                    result.put("delayTime", connectTime(Uri.parse(url)));
                } catch (JSONException e) {
                    Log.e("obm PingUtils", e.getMessage());
                }
                LightJSAPI.callPingBack(result);
            }
        }).start();
    }

    private static long connectTime(Uri uri) {
        int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            return (System.nanoTime() - start) / 1000000;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }
}

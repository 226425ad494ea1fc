/*
 * Holds at most one websocket per instance: connect closes any current socket, reuses a single
 * OkHttp client that pings every 30 seconds, and opens a socket whose listener only logs open,
 * text messages and failures. Both methods are synchronized on the instance, so a close never
 * interleaves with a connect.
 */
package femas.base.common.support;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Long-lived websocket to the push server; received messages are logged.
 */
public class PushWebSocketClient {
    private static final String TAG = "PushWebSocketClient";
    private OkHttpClient client;
    private WebSocket webSocket;

    public synchronized void connect(String url, Context context) {
        // Closing first keeps a repeated connect from leaving the old socket open.
        close();
        if (client == null) client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                LogUtil.log(TAG, "open: " + url);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogUtil.log(TAG, "message: " + text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.log(TAG, "failure: " + t);
            }
        });
    }

    public synchronized void close() {
        if (webSocket != null) {
            // 1000 is the normal-closure code; clearing the field makes a second close do nothing.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}

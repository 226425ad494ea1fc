package com.wellebex.obmbase.util;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Native events to the page: LightJSBridge.fireEvent(event, param) in the page; it answers true
 * when the page handled the event.
 */
public class WebViewUtils {

    private static String eventScript(String event, String jsonParam) {
        return "(window.LightJSBridge && LightJSBridge.fireEvent) ? LightJSBridge.fireEvent("
                + JSONObject.quote(event) + "," + JSONObject.quote(jsonParam == null ? "" : jsonParam) + ") : false";
    }

    /** Fires the event in the page; safe from any thread. */
    public static void sendEvent(final WebView webView, String event, String jsonParam) {
        final String script = eventScript(event, jsonParam);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Tells the page about the back key; when the page does not handle it, goes back in the
     * history, or closes the screen at its start.
     */
    public static void sendKeyBackEvent(final Activity activity, final WebView webView) {
        webView.evaluateJavascript(eventScript("keyBack", "{}"), value -> {
            if (!"true".equals(value)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
    }
}

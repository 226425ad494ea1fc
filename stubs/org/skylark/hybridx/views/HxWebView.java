// Stand-in for the hybrid container's web view (the container itself is not served). Pages call
// native plugins through window.hybridx.exec(plugin, action, content, callbackId); the answer comes
// back as window.onHybridCallback(callbackId, success, data).
package org.skylark.hybridx.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.skylark.hybridx.HybridXManager;
import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

import java.util.HashMap;
import java.util.Map;

public class HxWebView extends WebView {

    private final Map<String, HybridPlugin> plugins = new HashMap<>();
    private String pageParams = "{}";
    private String pageOptions = "{}";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public HxWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "hybridx");
    }

    /** Loads a page: a URL as it is, anything else from the app's assets. */
    public void loadPage(String uri, String params, String options) {
        this.pageParams = params == null ? "{}" : params;
        this.pageOptions = options == null ? "{}" : options;
        String url = uri == null ? "index.html" : uri;
        if (!url.contains("://")) {
            url = "file:///android_asset/" + (url.startsWith("/") ? url.substring(1) : url);
        }
        loadUrl(url);
    }

    @JavascriptInterface
    public String getParams() {
        return pageParams;
    }

    @JavascriptInterface
    public String getOptions() {
        return pageOptions;
    }

    /** A page call: runs the registered plugin's execute on the UI thread. */
    @JavascriptInterface
    public void exec(String pluginName, String action, String content, String callbackId) {
        post(() -> {
            HybridPlugin plugin = plugins.get(pluginName);
            if (plugin == null) {
                plugin = HybridXManager.getInstance().createPlugin(pluginName);
                if (plugin == null) {
                    sendCallback(callbackId, false, "no plugin " + pluginName);
                    return;
                }
                plugins.put(pluginName, plugin);
            }
            plugin.execute(new Call(callbackId), action, content);
        });
    }

    private void sendCallback(String callbackId, boolean success, String data) {
        String script = "window.onHybridCallback && window.onHybridCallback(" + JSONObject.quote(callbackId) + ","
                + success + "," + JSONObject.quote(data == null ? "" : data) + ")";
        post(() -> evaluateJavascript(script, null));
    }

    @Override
    public void destroy() {
        for (HybridPlugin plugin : plugins.values()) {
            plugin.destroy();
        }
        plugins.clear();
        super.destroy();
    }

    private class Call implements PluginContext {
        private final String callbackId;

        Call(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public Activity getActivity() {
            Context context = getContext();
            return context instanceof Activity ? (Activity) context : null;
        }

        @Override
        public void callback(boolean success, String data) {
            sendCallback(callbackId, success, data);
        }
    }
}

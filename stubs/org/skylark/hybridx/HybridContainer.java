// Stand-in for the hybrid container's page holder (the container itself is not served).
package org.skylark.hybridx;

import android.app.Activity;

import org.skylark.hybridx.views.HxWebView;

public class HybridContainer {

    private final HxWebView webView;

    public HybridContainer(Activity activity) {
        this.webView = new HxWebView(activity);
    }

    public HxWebView getWebView() {
        return webView;
    }

    public void load(String uri, String params, String options) {
        webView.loadPage(uri, params, options);
    }

    public void destroy() {
        webView.destroy();
    }
}

// Stand-in for the hybrid container's remote-page activity (the container itself is not served):
// shows the web page given as the extra "url".
package org.skylark.hybridx;

import android.app.Activity;
import android.os.Bundle;

import org.skylark.hybridx.views.HxWebView;

public class RemoteActivity extends Activity {

    private HxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new HxWebView(this);
        setContentView(webView);
        webView.loadPage(getIntent().getStringExtra("url"), null, null);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}

package com.wellebex.obmbase.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Base of the web page fragments: creates the WebView (links stay inside it) in
 * onCreateContentView, then runs onInitPage.
 */
public class MyWebGMUFragment extends Fragment {
    protected WebView mWebView;
    protected String index_url;

    public MyWebGMUFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        onInitPage();
        return view;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireActivity());
        mWebView = new WebView(requireActivity());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        root.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    protected void onInitPage() {
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        index_url = url;
        mWebView.loadUrl(url);
    }

    /** Leaves the page's screen; the page fragment overrides it. */
    public void close() {
    }

    /** The title bar's back button; the page fragment overrides it. */
    public void onBackButtonClicked(View v) {
    }

    /** A framework message to the page; the base has no answer. */
    public Object onMessage(String event, Object data) {
        return null;
    }

    /**
     * Called after a subclass shows its loading dialog for a page load; the base keeps no
     * dialog of its own.
     */
    public void setHandler() {
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}

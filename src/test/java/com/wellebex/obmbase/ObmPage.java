/*
 * Opens an ObmActivity under Robolectric and plays the web page's side of its JavaScript bridge.
 * open builds the activity with a webUrl extra and an optional server_url extra, runs the main
 * looper, then takes the fragment's web view and the interface registered under "android". call
 * invokes callNative on its own thread while running the main looper. reply and event parse the
 * scripts that the native side evaluates back in the page.
 */
package com.wellebex.obmbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.wellebex.obmbase.Fragment.LightSdkWebViewFragment;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.inetrfaces.JavaScriptinterface;
import com.wellebex.obmbase.util.HSOBMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An open OBM container, and the page's side of its bridge (test helper). */
public final class ObmPage {
    /**
     * Matches a callbackFromNative call at the end of the script: group 1 is the callback id,
     * group 2 the JSON body and group 3 the keep flag; DOTALL lets the body span lines.
     */
    private static final Pattern REPLY = Pattern.compile(
            "LightJSBridge\\.callbackFromNative\\('([^']*)',(.*),(true|false)\\)$", Pattern.DOTALL);
    public final ActivityController<ObmActivity> controller;
    public final ObmActivity activity;
    public final WebView webView;
    public final JavaScriptinterface bridge;

    public static ObmPage open(Intent intent) {
        return new ObmPage(intent);
    }

    private ObmPage(Intent intent) {
        // The manager is initialised with the application before each activity is built.
        HSOBMManager.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(ObmActivity.class, intent).setup();
        idle();
        activity = controller.get();
        // The web view comes from the fragment's static instance, so it is read only after setup
        // and a looper run.
        webView = LightSdkWebViewFragment.getInstance().getWebView();
        bridge = (JavaScriptinterface) shadowOf(webView).getJavascriptInterface("android");
    }

    public static ObmPage open(String url, String serverUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObmActivity.class);
        intent.putExtra("webUrl", url);
        if (serverUrl != null) {
            intent.putExtra("server_url", serverUrl);
        }
        return new ObmPage(intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls window.android.callNative as the page does, from a bridge thread; returns the last page script. */
    public String call(String method, String params) throws Exception {
        // The callback id is always "cb-" plus the method name, which the tests match in replies.
        Thread bridgeThread = new Thread(() -> bridge.callNative(method, params, "cb-" + method));
        bridgeThread.start();
        // The main looper keeps running while the bridge thread is alive, so work the thread waits
        // on can finish; one more run afterwards flushes whatever it posted last.
        while (bridgeThread.isAlive()) {
            idle();
            Thread.sleep(2);
        }
        idle();
        return lastScript();
    }

    public String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The param of the page event fired by the script. */
    public static JSONObject event(String script, String name) throws Exception {
        // The event param is a JSON string literal, so wrapping it in an array lets JSONArray
        // unescape it before it is parsed as an object.
        Matcher m = Pattern.compile("fireEvent\\(\"" + name + "\",(\".*\")\\)").matcher(script == null ? "" : script);
        if (!m.find()) {
            throw new AssertionError("no event " + name + " in: " + script);
        }
        return new JSONObject(new JSONArray("[" + m.group(1) + "]").getString(0));
    }

    /** The reply the page got for a call, with keep flag and callback id: {id, keep, body}. */
    public static JSONObject reply(String script) throws Exception {
        Matcher m = REPLY.matcher(script == null ? "" : script);
        if (!m.find()) {
            throw new AssertionError("no reply in: " + script);
        }
        return new JSONObject().put("id", m.group(1)).put("keep", Boolean.parseBoolean(m.group(3)))
                .put("body", new JSONObject(m.group(2)));
    }
}

/*
 * Bridges page calls to native code. The constructor copies the OCR key into the static
 * HSOBMManager.APP_KEY_HH. Each callNative parses its params on the bridge thread, then, on the UI
 * thread, sets the call's callback on LightJSAPI and dispatches by method name. The two card
 * recognitions are routed by hand, and every other name is looked up on LightJSAPI by reflection.
 */
package com.wellebex.obmbase.inetrfaces;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.activity.BankCardHhActivity;
import com.wellebex.obmbase.dialog.HhSelectDialog;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.plugin.WellebexJSBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The page's way in, as window.android: callNative(method, params JSON, callbackId) runs the
 * LightJSAPI method of that name on the UI thread, answering to callbackId. The ID-card and
 * bank-card recognitions start here. The OCR app key is the manifest setting OBM_APP_KEY_HH.
 */
public class JavaScriptinterface {
    public static final String ID_CARD = "idCardRecognition";
    public static final String BANK_CARD = "bankCardRecognition";
    private final FragmentActivity mActivity;
    private final WebView mWebView;

    public JavaScriptinterface(FragmentActivity activity, WebView webView, String webUrl) {
        mActivity = activity;
        mWebView = webView;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The key goes into a static field, so the most recently built interface sets it for
            // all; an app without meta-data gets an empty key.
            HSOBMManager.APP_KEY_HH = info.metaData == null ? "" : info.metaData.getString("OBM_APP_KEY_HH", "");
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, APP_KEY_HH keeps whatever value it had before.
            e.printStackTrace();
        }
    }

    /** Called on the page's bridge thread (never the UI thread: the callback waits for it). */
    @JavascriptInterface
    public void callNative(final String method, String params, String callbackId) {
        final IPluginCallback callback = new WellebexJSBridgeCallback(callbackId, mWebView);
        final JSONObject json;
        try {
            // Null or empty params become an empty object. Malformed JSON is answered with
            // BAD_PARAMS at once, on the bridge thread, and nothing is dispatched.
            json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            callback.sendFailInfoJavascript(null, JSErrors.BAD_PARAMS, e.getMessage());
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LightJSAPI api = LightJSAPI.getInstance();
                // Set before dispatch so the invoked method reports through this call's callback;
                // the next call replaces it.
                api.setPluginCallback(callback);
                if (ID_CARD.equals(method)) {
                    startIdCard(json, callback);
                } else if (BANK_CARD.equals(method)) {
                    // The bank-card screen is started by an Intent alone, so its callback is
                    // handed over through this static field.
                    LightJSAPI.bankcardCallBack = callback;
                    mActivity.startActivity(new Intent(mActivity, BankCardHhActivity.class));
                } else {
                    invoke(api, method, json, callback);
                }
            }
        });
    }

    private static void invoke(LightJSAPI api, String method, JSONObject json, IPluginCallback callback) {
        Method target;
        try {
            // Only public methods, inherited ones included, that take exactly one JSONObject can
            // be reached; any other name is answered with NO_METHOD and the name.
            target = LightJSAPI.class.getMethod(method, JSONObject.class);
        } catch (NoSuchMethodException e) {
            callback.sendFailInfoJavascript(null, JSErrors.NO_METHOD, method);
            return;
        }
        try {
            target.invoke(api, json);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException wraps what the method threw, so its cause carries the real
            // message; String.valueOf turns a null message into "null".
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            callback.sendFailInfoJavascript(null, "10000", String.valueOf(cause.getMessage()));
        }
    }

    /** Offers recognition or photo of the card side idcardType ("0" front, "1" back). */
    private void startIdCard(JSONObject json, IPluginCallback callback) {
        // The dialog is a shared instance, so every setting below overwrites the one from the
        // previous call.
        LightJSAPI.idcardCallBack = callback;
        HhSelectDialog dialog = HhSelectDialog.getInstance();
        // Absent fields fall back to "0" (front) for idcardType, 0 for the optInt settings and an
        // empty string for the optString ones.
        dialog.setIdcardType(json.optString("idcardType", "0"));
        dialog.setOcrConfig(json.optString("ocrConfig"));
        dialog.setPicNo(json.optString("picNo"));
        dialog.setPicType(json.optString("imageboxType"));
        dialog.setButtonType(json.optInt("buttonType"));
        dialog.setPhotoType(json.optInt("photoType"));
        dialog.setCameraType(json.optInt("cameraType"));
        dialog.setPhotoName(json.optString("photoName"));
        dialog.showDialog(mActivity);
    }
}

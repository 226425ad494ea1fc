/*
 * Wraps a plugin's result in a JSON envelope and hands it to a WebView page by calling
 * LightJSBridge.callbackFromNative with the stored callbackId. Every send method builds an "info"
 * object, plus "data" for successes. It tags a Message with 6001 to keep the page's callback or
 * 6002 to release it, and posts it to a main-thread Handler. That Handler runs the JavaScript call
 * on the UI thread. The constructor blocks its caller until the main thread has read the WebView's
 * URL.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridgeCallback implements IPluginCallback {
    /**
     * When null or empty, every send method builds its envelope but posts nothing.
     */
    private String callbackId;
    private WebView mWebView;
    /**
     * Filled once by the constructor; it stays null when no WebView was given or the wait was
     * interrupted, and setmWebView does not refresh it.
     */
    private String bundleUrl = null;
    private Object mLockObject = new Object();

    public WellebexJSBridgeCallback(String callbackId, WebView mWebView) {
        this.callbackId = callbackId;
        this.mWebView = mWebView;
        if (mWebView != null) {
            try {
                // Read the URL on the main thread and block until it is available
                synchronized (mLockObject) {
                    // The Runnable is posted while this thread holds the lock, so it cannot enter
                    // its own synchronized block until wait() below releases the lock; its notify
                    // therefore cannot fire before the wait starts.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLockObject) {
                                bundleUrl = WellebexJSBridgeCallback.this.mWebView.getUrl();
                                mLockObject.notify();
                            }
                        }
                    });
                    // Releases the lock and suspends the calling thread until the main thread has
                    // stored the URL and called notify.
                    mLockObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject object) {
        sendSuccessInfoJavascript(object, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray array) {
        sendSuccessInfoJavascript(array, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject object, boolean isKeepCallback) {
        JSONObject successInfo = new JSONObject();
        try {
            JSONObject code = new JSONObject();
            code.put("error_code", "0");
            code.put("error_message", "success");
            successInfo.put("info", code);
            // An empty object, whose string form is "{}", is left out, so the envelope then has
            // only "info".
            if (object != null && !object.toString().equals("{}")) {
                successInfo.put("data", object);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (isKeepCallback) {
                    // 6001 becomes a trailing true in the JavaScript call and 6002 a trailing
                    // false; handleMessage handles only these two values.
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = successInfo;
                doInUIThread.sendMessage(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray object, boolean isKeepCallback) {
        JSONObject successInfo = new JSONObject();
        try {
            JSONObject code = new JSONObject();
            code.put("error_code", "0");
            code.put("error_message", "success");
            successInfo.put("info", code);
            // Unlike the JSONObject overload, an empty array is still sent as "data".
            if (object != null) {
                successInfo.put("data", object);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (isKeepCallback) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = successInfo;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String messgae) {
        sendFailInfoJavascript(errorCode, messgae, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject errorinfo, String errorCode, String messgae) {
        sendFailInfoJavascript(errorinfo, errorCode, messgae, false);
    }

    @Override
    public void sendFailInfoJavascript(String messgae, String errorCode, String error_no, String errorinfo) {
        sendFailInfoJavascript(messgae, errorCode, error_no, errorinfo, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String messgae, boolean isKeepCallback) {
        // For example, ("E1", "bad") yields info {error_code: "E1", error_no: "E1", error_info:
        // "bad", error_message: "bad", error_extinfo: "bad"}.
        JSONObject object = new JSONObject();
        try {
            JSONObject code = new JSONObject();
            code.put("error_code", errorCode);
            code.put("error_no", errorCode);
            code.put("error_info", messgae);
            code.put("error_message", messgae);
            code.put("error_extinfo", messgae);
            object.put("info", code);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (isKeepCallback) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = object;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject errorinfo, String errorCode, String messgae, boolean isKeepCallback) {
        JSONObject object = new JSONObject();
        try {
            JSONObject code = new JSONObject();
            code.put("error_code", errorCode);
            code.put("error_no", errorCode);
            // The message text is looked up in JSErrors.ERROR_MAP by code; for a code missing from
            // the map the lookup yields null, and org.json's put then leaves the key out.
            code.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            code.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            code.put("error_extinfo", messgae);
            object.put("info", code);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (isKeepCallback) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = object;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendFailInfoJavascript(String messgae, String errorCode, String error_no, String errorInfo, boolean isKeepCallback) {
        JSONObject object = new JSONObject();
        try {
            JSONObject code = new JSONObject();
            // Unlike the other fail overloads, error_no and error_extinfo come from separate
            // arguments, while the first argument fills both error_info and error_message.
            code.put("error_code", errorCode);
            code.put("error_no", error_no);
            code.put("error_info", messgae);
            code.put("error_message", messgae);
            code.put("error_extinfo", errorInfo);
            object.put("info", code);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (isKeepCallback) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = object;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message. Field initializers run before the constructor body, so this Handler already exists
     * when the constructor runs.
     */
    Handler doInUIThread = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // The payload's toString() is spliced into the script as a JSON literal, and
                // callbackId is placed inside single quotes.
                if (msg.what == 6001) {
                    JSONObject object = null;
                    try {
                        object = ((JSONObject) msg.obj);
                        // Before KITKAT there is no evaluateJavascript, so the call is issued as a
                        // javascript: URL through loadUrl instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // mWebView is read when the message is delivered, not when it was
                            // posted, so a null view drops the message without error.
                            if (mWebView != null)
                                mWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + object.toString() + ",true)", null);
                        } else {
                            if (mWebView != null)
                                mWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + object.toString() + ",true)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6002) {
                    JSONObject object = null;
                    try {
                        object = ((JSONObject) msg.obj);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mWebView != null)
                                mWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + object.toString() + ",false)", null);
                        } else {
                            if (mWebView != null)
                                mWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + object.toString() + ",false)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Messages already queued but not yet handled go to the new view, because handleMessage reads
     * the field at delivery time.
     */
    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }
}

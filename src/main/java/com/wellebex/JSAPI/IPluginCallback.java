/*
 * Sends the reply for one bridge call back to the page. Success overloads carry a JSON object or
 * array. Failure overloads carry an error code and message, optionally with extra info. Each has a
 * form taking isKeepCallback.
 */
package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The way back to the page for one bridge call: success or failure replies, kept alive or final.
 */
public interface IPluginCallback {

    void sendSuccessInfoJavascript(JSONObject object);

    void sendSuccessInfoJavascript(JSONArray array);

    void sendSuccessInfoJavascript(JSONObject object, boolean isKeepCallback);

    void sendSuccessInfoJavascript(JSONArray array, boolean isKeepCallback);

    /**
     * The argument order differs between overloads: here errorCode comes first, while the
     * four-string form begins with message.
     */
    void sendFailInfoJavascript(String errorCode, String message);

    void sendFailInfoJavascript(JSONObject errorInfo, String errorCode, String message);

    void sendFailInfoJavascript(String message, String errorCode, String errorNo, String errorInfo);

    void sendFailInfoJavascript(String errorCode, String message, boolean isKeepCallback);

    void sendFailInfoJavascript(JSONObject errorInfo, String errorCode, String message, boolean isKeepCallback);

    void sendFailInfoJavascript(String message, String errorCode, String errorNo, String errorInfo, boolean isKeepCallback);

    String getBundleUrl();
}

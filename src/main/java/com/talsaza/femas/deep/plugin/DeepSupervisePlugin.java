/*
 * Bridges hybrid page calls to FemasDeepApi. execute picks a branch by action string: three fixed
 * codes answer directly through the PluginContext, and any other action runs a DEEP query. That
 * query's asynchronous listener hands the result to sendDeepResult. The branches that use
 * FemasDeepApi get it through getInstance with the application context, not the activity.
 */
package com.talsaza.femas.deep.plugin;

import android.content.Context;
import android.util.Log;

import com.talsaza.femas.deep.api.FemasDeepApi;
import com.talsaza.femas.deep.api.IFmDeepListener;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

/**
 * DeepSupervise 对接插件
 */
public class DeepSupervisePlugin implements HybridPlugin {

    private static final String TAG = DeepSupervisePlugin.class.getSimpleName();

    /**
     * 查询DEEP 监控信息
     */
    private void queryDeepInfo(final PluginContext callbackContext, String content) {

        FemasDeepApi deepApi = FemasDeepApi.getInstance(callbackContext.getActivity().getApplicationContext());


        // The listener forwards every getDeepInfo callback to sendDeepResult, so each query ends
        // in exactly one callback call.
        IFmDeepListener deepListener = (boolean isSuccess, String errMsg, DeepSupervise deepSuperviseData) -> sendDeepResult(callbackContext, isSuccess, errMsg, deepSuperviseData);

        deepApi.getDeepInfo(callbackContext.getActivity(), content, deepListener);
    }

    /**
     * Turns a DEEP result into the plugin reply. On success the DeepSupervise object is serialized
     * to a JSON string with default Gson settings; on failure errMsg is passed through unchanged.
     */
    private static void sendDeepResult(final PluginContext callbackContext, boolean isSuccess, String errMsg, DeepSupervise deepSuperviseData) {
        if (isSuccess) {

            Gson gson = new GsonBuilder().create();

            String callbackStr = gson.toJson(deepSuperviseData);

            callbackContext.callback(true, callbackStr);

        } else {
            callbackContext.callback(false, errMsg);
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy.");
    }

    @Override
    public void execute(PluginContext callbackContext, String action, String content) {
        switch (action) {
            case "1001":
                Context applicationContext = callbackContext.getActivity().getApplicationContext();
                // The IP address from IPUtil is looked up first and handed to MacUtil along with
                // the application context, and this branch always replies with success true.
                callbackContext.callback(true, MacUtil.getMacAddress(applicationContext, IPUtil.getIPAddress(applicationContext)));
                break;
            case "1002":
                byte result = FemasDeepApi.getInstance(callbackContext.getActivity().getApplicationContext()).checkPermissions();
                // Success is true only when the byte equals HAS_ALL_PERMISSIONS, but the byte
                // itself is sent as decimal text in both cases, so the page gets the raw value
                // either way.
                callbackContext.callback(result == FemasDeepApi.HAS_ALL_PERMISSIONS, String.valueOf(result));
                break;
            case "1003":
                FemasDeepApi.getInstance(callbackContext.getActivity().getApplicationContext()).requestPermissions(callbackContext.getActivity());
                break;
            default:
                // Any action other than the three codes is treated as a DEEP query, with content
                // passed through as its argument.
                this.queryDeepInfo(callbackContext, content);
                break;
        }
    }
}

/*
 * Launches an account-opening flow from a hybrid page. execute hands the JSON parameter string to
 * goCfmmc, which resolves broker id, channel, mobile and the server URL from the parameters and
 * app meta-data, then asks ManagerUtil.getCfmmcUrl for routing info. The asynchronous HttpCallback
 * uses the returned flag to decide whether to start CfmmcMainActivity, show an upgrade notice or
 * show the server message. The outcome goes back through ResultCallback, which execute maps onto
 * PluginContext.callback. Dialogs are shown on the UI thread and report only after being
 * dismissed.
 */
package com.talsaza.femas.open.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.common.view.FmTipDialog;
import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.cfmmc.app.cfmmckh.common.HttpCallback;
import com.cfmmc.app.cfmmckh.common.ManagerUtil;
import com.cfmmc.app.cfmmckh.handle.CfmmcCallback;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;
import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

/**
 * 开户云对接插件
 */
public class OpenPlugin implements HybridPlugin {

    private static final String TAG = OpenPlugin.class.getSimpleName();

    @Override
    public void destroy() {
        Log.d(TAG, "destroy: ");
    }

    @Override
    public void execute(PluginContext callbackContext, String action, String content) {
        // Exceptions thrown before the asynchronous request starts are printed, and
        // callbackContext gets them as a failure.
        try {
            this.goCfmmc(callbackContext.getActivity(), content, (result, message) -> callbackContext.callback(result, message));
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.callback(false, e.getMessage());
        }
    }

    /**
     * 启动开户云，结果通过 {@link ResultCallback} 返回
     */
    public void goCfmmc(Activity activity, String param, ResultCallback callback) {
        // A call that comes too soon after the previous one is rejected with false and a null
        // message, before any parameter parsing.
        if (FmSystemInfoUtil.isFastOperate()) {
            // 防双击
            callback.onResult(false, null);
            return;
        }
        Log.d(TAG, "goCfmmc: " + param);
        Context context = activity.getApplicationContext();
        //用于启动开户云
        JSONObject paramsJson = FmGsonUtil.fromJson(param);
        String nBrokerId = paramsJson.optString("brokerId");  // 公司代码
        String nChannel = paramsJson.optString("channel"); // 渠道号
        String nMobile = paramsJson.optString("mobileUser"); // 预填手机号
        if (TextUtils.isEmpty(nMobile)) {
            nMobile = paramsJson.optString("phone"); // 兼容phone字段
        }
        //参数中无brokerId时取meta-data中的值
        if (TextUtils.isEmpty(nBrokerId)) {
            nBrokerId = FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_CFMMC_BROKERID");
        }

        //优先取meta-data中存放的channel
        String channel = FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_CFMMC_CHANNEL");
        if (!TextUtils.isEmpty(channel)) {
            //如果meta-data中有值，则取其值，否则以参数的nChannel为准
            nChannel = channel;
        }


        // FEMASAPP_IS_PROD_ENVIRONMENT defaults to true, so an app without that meta-data uses the
        // production URL. Both URLs can be overridden in meta-data and otherwise fall back to
        // built-in defaults.
        boolean isProduction = FmSystemInfoUtil.getAppMetaBool(context, "FEMASAPP_IS_PROD_ENVIRONMENT", true);
        String cfmmcUrl;
        String cfmmcUrlProd = FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_CFMMC_URL", "https://app5bus.cfmmc.com");
        String cfmmcUrlTest = FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_CFMMC_URL_TEST", "https://apptest5bus.cfmmc.com");
        //供回调中使用
        String iBrokerId = nBrokerId;
        // These copies are taken after the last reassignment. nBrokerId, nMobile and nChannel are
        // reassigned above, so they are not effectively final and cannot be captured by the
        // anonymous HttpCallback.
        String iMobile = nMobile;
        String iChannel = nChannel;

        if (isProduction) {
            cfmmcUrl = cfmmcUrlProd;
        } else {
            cfmmcUrl = cfmmcUrlTest;
        }
        // nBrokerId is sent along with the chosen base URL, and the reply arrives later in success
        // or fail.
        ManagerUtil.getCfmmcUrl(cfmmcUrl, nBrokerId, new HttpCallback() {
            @Override
            public void success(Map<String, Object> infoMap) {
                // A null map is handled like a failed request: false with a null message.
                if (infoMap == null) {
                    callback.onResult(false, null);
                    Log.e(TAG, "success: 获取访问地址为空");
                    return;
                }

                Log.d(TAG, "info=" + infoMap.toString());

                String flag = (String) infoMap.get("flag");
                // This cfmmcUrl is the url returned in infoMap and hides the request URL chosen
                // above; it is the value CfmmcMainActivity receives.
                String cfmmcUrl = (String) infoMap.get("url");
                String status = (String) infoMap.get("sysStatus");

                //兼容isIPV6与isIPv6两种键
                String isIPV6 = "false";
                // The spelling isIPV6 wins when both keys exist. For example, a map holding only
                // isIPv6 = true gives "true", and a map with neither key gives "false".
                // String.valueOf accepts Boolean and String values alike.
                if (infoMap.get("isIPV6") == null) {
                    if (infoMap.get("isIPv6") == null) {
                        isIPV6 = "false";
                    } else {
                        isIPV6 = String.valueOf(infoMap.get("isIPv6"));
                    }
                } else {
                    isIPV6 = String.valueOf(infoMap.get("isIPV6"));
                }

                // Flag "4" is checked before "5". Here the result comes only when the notice
                // dialog is dismissed, as false with the notice text.
                if ("4".equals(flag)) {
                    //不再支持
                    activity.runOnUiThread(() -> showUpgradeDialog(activity, callback));
                    return;
                }
                if ("5".equals(flag)) {
                    //使用内置开户云进行开户
                    Intent intent = new Intent(context, CfmmcMainActivity.class);
                    // The same mobile number is written under three extra keys and the channel
                    // under two, and each group is added only when non-empty.
                    intent.putExtra("packName", context.getPackageName());
                    intent.putExtra("brokerId", iBrokerId);
                    intent.putExtra("cfmmcUrl", cfmmcUrl);
                    // The callback object travels inside the Intent, which is why
                    // CfmmcBackCallback implements Serializable.
                    intent.putExtra("cfmmcCallback", new CfmmcBackCallback());
                    intent.putExtra("isIPV6", isIPV6);
                    //预填手机号
                    if (!TextUtils.isEmpty(iMobile)) {
                        intent.putExtra("mobile", iMobile);
                        intent.putExtra("phoneNumber", iMobile);
                        intent.putExtra("mobileNo", iMobile);
                    }
                    //渠道号
                    if (!TextUtils.isEmpty(iChannel)) {
                        intent.putExtra("channel", iChannel);
                        intent.putExtra("parChannel", iChannel);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Success is reported as soon as the activity is started. The outcome of the
                    // flow itself reaches only CfmmcBackCallback.
                    callback.onResult(true, null);
                    Log.d(TAG, "success: " + intent.getExtras().toString());
                    return;
                }

                String tipMsg = (String) infoMap.get("sysInfo");
                // A dialog appears only when status is not "0" and sysInfo is non-empty. Every
                // other case is reported as a failure with a null message.
                if (!"0".equals(status) && !TextUtils.isEmpty(tipMsg)) {
                    activity.runOnUiThread(() -> showMessageDialog(activity, tipMsg, callback));
                } else {
                    callback.onResult(false, null);
                }
            }

            @Override
            public void fail(String msg) {
                callback.onResult(false, null);
                Log.e(TAG, "fail: 获取访问地址失败");
            }

            // Both dialog helpers run on the UI thread and defer the result to the dismiss
            // listener, so ResultCallback fires when the user closes the dialog, not when it
            // appears.
            private static void showUpgradeDialog(Activity activity, ResultCallback callback) {
                String message = "当前版本不再支持开户云四期，请及时维护升级";
                Dialog dialog = new FmTipDialog.Builder(activity).setContent(message).build();
                dialog.setOnDismissListener(dismissedDialog -> upgradeDismissed(callback, message, dismissedDialog));
                dialog.show();
            }

            private static void showMessageDialog(Activity activity, String message, ResultCallback callback) {
                Dialog dialog = new FmTipDialog.Builder(activity).setContent(message).build();
                dialog.setOnDismissListener(dismissedDialog -> messageDismissed(callback, message, dismissedDialog));
                dialog.show();
            }

            private static void upgradeDismissed(ResultCallback callback, String message, DialogInterface dismissedDialog) {
                callback.onResult(false, message);
            }

            private static void messageDismissed(ResultCallback callback, String message, DialogInterface dismissedDialog) {
                callback.onResult(false, message);
            }
        });
    }

    /**
     * Receives the result code and text from the account-opening activity and only logs them;
     * nothing is passed back to the page.
     */
    public static class CfmmcBackCallback implements CfmmcCallback, Serializable {

        @Override
        public void cfmmcBack(int code, String result) {
            Log.d(TAG, "cfmmcBack: 开户云返回码：" + code + "  返回值：" + result);

        }
    }

    /**
     * @param success 成功标识
     * @param message 异常信息，成功为null
     */
    public interface ResultCallback {
        /**
         * goCfmmc calls this with true only on the flag "5" path. Its false results carry a
         * message only when that message came from a dialog that was shown.
         */
        void onResult(boolean success, String message);

    }
}

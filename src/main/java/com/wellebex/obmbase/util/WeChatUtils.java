package com.wellebex.obmbase.util;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Opens a WeChat mini program through the WeChat OpenSDK. */
public class WeChatUtils {
    private static IWXAPI sApi;

    public static void registerApp(Activity activity, String appId) {
        sApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        sApi.registerApp(appId);
    }

    /** After registerApp: asks WeChat to open the mini program mmId at path; false when WeChat did not take it. */
    public static boolean openWechatMM(Activity activity, String appId, String mmId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = mmId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return sApi.sendReq(req);
    }
}

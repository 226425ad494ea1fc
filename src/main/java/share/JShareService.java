/*
 * Connects the share interface to JShareInterface. init must run first: it reads the platform
 * credentials, fills the static platform-name map for each platform whose two values are both
 * non-empty, stores the Application as context, and starts the SDK. The share methods then build
 * ShareParams for web-page, image or text sharing, look up the SDK platform name from the map, and
 * send the share with one listener. The listener mostly logs, and for one error code it shows a
 * toast chosen by platform name. Each share also logs whether the platform's client is available.
 */
package share;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.PlatformConfig;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import com.talsaza.femas.common.manager.FmWidgetManager;
import com.talsaza.femas.share.bean.ShareBean;
import com.talsaza.femas.share.bean.ShareContentParams;
import com.talsaza.femas.share.bean.SharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JShareService implements ShareService {

    private static final String TAG = "a";

    /**
     * Static, so it is shared across all instances and filled only by init. A platform that was
     * never configured maps to null.
     */
    private static final Map<SharePlatform, String> PLATFORM_NAMES = new HashMap<>(5);

    /**
     * Set in init. The error listener uses it to load strings and show toasts, so an error
     * arriving before init would have a null context.
     */
    private Context context;

    /**
     * 回调 listener，根据各自需求,进行相应业务
     */
    private final PlatActionListener actionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {

            Log.d(TAG, "onComplete: ");
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {

            // The message and platform name default to empty strings so the log line and the name
            // checks below work when the SDK passes nulls.
            String errorMsg = "";
            if (error != null) {
                errorMsg = error.getMessage();
            }

            String platformName = "";
            if (platform != null) {
                platformName = platform.getName();
            }
            Log.d(TAG, "onError: " + platformName + " / " + errorMsg + " / " + errorCode + " / " + action);

            // Only this error code shows a toast. A name containing "wechat" gets the WeChat text,
            // otherwise a name containing "q" gets the QQ text, and any other name gets no toast.
            if (40009 == errorCode) {
                if (platformName.toLowerCase().contains("wechat")) {
                    FmWidgetManager.toast(context, context.getString(R.string.error_screen_shot)
                            + context.getString(R.string.error_screen_shot_wechat), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                } else if (platformName.toLowerCase().contains("q")) {
                    FmWidgetManager.toast(context, context.getString(R.string.error_screen_shot)
                            + context.getString(R.string.error_screen_shot_qq), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {

            Log.d(TAG, "onCancel: ");
        }
    };

    @Override
    public void share(Context context, ShareBean shareBean, SharePlatform sharePlatform) {
        ShareParams shareParams = new ShareParams();

        shareParams.setTitle(shareBean.getUrlTitle());
        shareParams.setText(shareBean.getUrlDescription());
        //网页分享
        shareParams.setShareType(3);
        shareParams.setUrl(shareBean.getUrl());

        Bitmap imgBitmap = shareBean.getImgBitmap();
        // Image data, local path and image URL are each set independently whenever present, so
        // more than one image source may be passed to the SDK.
        if (null != imgBitmap) {
            shareParams.setImageData(imgBitmap);
        }

        String imgLocalPath = shareBean.getImgLocalPath();
        if (!TextUtils.isEmpty(imgLocalPath)) {
            shareParams.setImagePath(imgLocalPath);
        }

        String imgUrl = shareBean.getImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            shareParams.setImageUrl(imgUrl);
        }

        // If this platform was not configured in init, the name is null and is passed on as null.
        String platformName = PLATFORM_NAMES.get(sharePlatform);
        JShareInterface.share(platformName, shareParams, actionListener);

        // The client check runs after the share has been sent and is only logged; it does not
        // block the share.
        boolean isClientAvailable = isClientAvailable(platformName);
        Log.d(TAG, platformName + " isClientValid: " + isClientAvailable);
    }

    @Override
    public void shareImage(Context context, String imagePath, SharePlatform sharePlatform) {

        ShareParams shareParams = new ShareParams();

        // 图片分享
        shareParams.setShareType(2);
        shareParams.setImagePath(imagePath);

        String platformName = PLATFORM_NAMES.get(sharePlatform);
        JShareInterface.share(platformName, shareParams, actionListener);
        boolean isClientAvailable = isClientAvailable(platformName);
        Log.d(TAG, platformName + " isClientValid: " + isClientAvailable);
    }

    @Override
    public void shareText(Context context, String shareText, SharePlatform sharePlatform) {
        // Text sharing to QQ returns silently without calling the SDK.
        if (SharePlatform.QQ == sharePlatform) {
            return;
        }

        ShareParams shareParams = new ShareParams();

        // 文字分享
        shareParams.setShareType(1);
        shareParams.setText(shareText);

        String platformName = PLATFORM_NAMES.get(sharePlatform);
        JShareInterface.share(platformName, shareParams, actionListener);

        boolean isClientAvailable = isClientAvailable(platformName);
        Log.d(TAG, platformName + " isClientValid: " + isClientAvailable);
    }

    /**
     * Credentials come from general-purpose fields: text and imageUrl serve WeChat, title and
     * description serve QQ, and imageBase64 and imageLocalPath serve Weibo. Each platform group is
     * enabled only if both of its values are non-empty. The returned list follows the order
     * WeChat, WeChat Moments, QQ, QZone, Weibo, leaving out unconfigured ones. For example, with
     * only the QQ pair set it returns [QQ, QQ_ZONE].
     */
    @Override
    public List<SharePlatform> init(Application application, ShareContentParams contentParams) {
        this.context = application;
        PlatformConfig platformConfig = new PlatformConfig();
        List<SharePlatform> sharePlatformList = new ArrayList<>(5);

        String appId = contentParams.getText();
        String appSecret = contentParams.getImageUrl();
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            platformConfig.setWechat(appId, appSecret);
            sharePlatformList.add(SharePlatform.WEIXIN);
            sharePlatformList.add(SharePlatform.WEIXIN_PYQ);
            PLATFORM_NAMES.put(SharePlatform.WEIXIN, Wechat.Name);
            PLATFORM_NAMES.put(SharePlatform.WEIXIN_PYQ, WechatMoments.Name);
        }

        appId = contentParams.getTitle();
        appSecret = contentParams.getDescription();
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            platformConfig.setQQ(appId, appSecret);
            sharePlatformList.add(SharePlatform.QQ);
            sharePlatformList.add(SharePlatform.QQ_ZONE);
            PLATFORM_NAMES.put(SharePlatform.QQ, QQ.Name);
            PLATFORM_NAMES.put(SharePlatform.QQ_ZONE, QZone.Name);
        }

        appId = contentParams.getImageBase64();
        appSecret = contentParams.getImageLocalPath();
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            platformConfig.setSinaWeibo(appId, appSecret, null);
            sharePlatformList.add(SharePlatform.WEIBO);
            PLATFORM_NAMES.put(SharePlatform.WEIBO, SinaWeibo.Name);
        }

        /** 注册分享SDK信息 */
        try {
            // An init failure is printed and swallowed, and the platform list is still returned as
            // if setup had worked.
            JShareInterface.init(application, platformConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sharePlatformList;
    }

    @Override
    public void setDebugMode(Context context, boolean debugMode) {
        JShareInterface.setDebugMode(debugMode);
    }

    /**
     * 判断当前版本是微信或QQ客户端是否可用
     */
    public boolean isClientAvailable(String platformName) {
        // Passes the SDK name straight through; callers here pass whatever the map returned,
        // including null.
        return JShareInterface.isClientValid(platformName);
    }


}

/*
 * A singleton that runs every share flow through one ShareService delegate. init reads the
 * supplier and platform credentials from app meta-data, wraps a JShareService in a pass-through
 * proxy, and records the platforms that the delegate's init returns. Each public share method
 * takes a caller's platform list or a copy of those platforms, filters it and builds a listener.
 * With exactly one platform left, the listener fires at once; otherwise a FemasShareDialog shows
 * the list. A click goes to a static dispatch method, then to a private send helper, then to the
 * delegate, so init must run before any share call.
 */
package com.talsaza.femas.share.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.util.Base64BitmapUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.share.bean.ShareBean;
import com.talsaza.femas.share.bean.ShareContentParams;
import com.talsaza.femas.share.bean.SharePlatform;
import com.talsaza.femas.share.view.FemasShareDialog;

import pub.devrel.easypermissions.EasyPermissions;
import sharekit.core.impl.res.StringRes;
import share.JShareService;
import share.ShareService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 该接口用来实现分享功能
 */
public class FemasShareApi {

    private static final String TAG = FemasShareApi.class.getSimpleName();

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there never hands out
     * a partly built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FemasShareApi instance;
    /**
     * Null until init runs; every send helper calls it without a null check.
     */
    private ShareService delegate;
    /**
     * Kept so a value set by enableDebug before init is still applied when init creates the
     * delegate.
     */
    private boolean debugEnabled;

    /**
     * Filled only from the delegate's init result and cleared on each init; filterPlatforms checks
     * requested platforms against it.
     */
    private final List<SharePlatform> platforms = new ArrayList<>(5);

    private FemasShareApi() {
    }

    private Object createProxy(Object target) {
        // The proxy implements only the interfaces of the target's class, so the ShareService cast
        // in init works only because the target implements that interface.
        return Proxy.newProxyInstance(
                target.getClass().getClassLoader(),
                target.getClass().getInterfaces(),
                (proxy, method, args) -> invokeOnTarget(target, proxy, method, args)
        );
    }

    private static Object invokeOnTarget(Object target, Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // Forwards the call unchanged to the real target; the proxy object itself is ignored, so
        // the proxy adds no behavior.
        return method.invoke(target, args);
    }

    private void sendBitmapFile(Activity activity, Bitmap bitmap, Context context, String description, SharePlatform platform) {
        // Saving to the gallery skips the permission check and the temporary file.
        if (platform == SharePlatform.SAVE_PIC) {
            Base64BitmapUtil.saveImageToGallery(activity, bitmap);
            return;
        }
        // 下面的分享渠道都得先有存储读写权限
        if (!checkStoragePermission(activity)) {
            // When permission is missing it has just been requested, and this share is dropped
            // rather than resumed, so the user has to share again after granting it.
            return;
        }
        File pictureFile = Base64BitmapUtil.saveImageToExternal(context, bitmap, description);
        // If the file could not be written, nothing is shared and nothing is logged.
        if (pictureFile != null && pictureFile.exists()) {
            String path = pictureFile.getAbsolutePath();
            delegate.shareImage(context, path, platform);
            Log.d(TAG, "shareLocalImage: " + platform.getName() + " / " + path);
        }
    }

    private boolean checkStoragePermission(Activity activity) {
        if (activity == null) {
            // A null activity (shareBase64 called with a non-Activity context) makes every
            // platform except SAVE_PIC stop here.
            return false;
        }
        boolean hasPermission =
                EasyPermissions.hasPermissions(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
        if (!hasPermission) {
            EasyPermissions.requestPermissions(
                    activity,
                    activity.getString(StringRes.storage_permission_rationale),
                    // 存储权限请求码
                    1007,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    public static FemasShareApi getInstance() {
        // DCL
        if (instance == null) {
            // Locks on FemasBaseApi.class, not this class, so it shares that monitor with any
            // other code that synchronizes on it.
            synchronized (FemasBaseApi.class) {
                if (instance == null) {
                    instance = new FemasShareApi();
                }
            }
        }
        return instance;
    }

    /**
     * These send helpers only call the delegate and log; the dispatch methods below are their only
     * callers.
     */
    private void sendText(Context context, String text, SharePlatform platform) {
        delegate.shareText(context, text, platform);
        Log.d(TAG, "shareText: " + platform.getName());
    }

    private void sendLocalImage(Context context, String imagePath, SharePlatform platform) {
        delegate.shareImage(context, imagePath, platform);
        Log.d(TAG, "shareLocalImage: " + platform.getName());
    }

    private void sendUrlLink(Context context, ShareBean bean, SharePlatform platform) {
        delegate.share(context, bean, platform);
        Log.d(TAG, "shareUrlLink: " + platform.getName());
    }

    /**
     * Removes items from the given list in place, so a caller's own list is changed.
     */
    private void filterPlatforms(List<SharePlatform> source) {
        for (int i = 0; i < source.size(); i++) {
            SharePlatform item = source.get(i);
            // 图片保存不属于分享渠道, 因此不参与过滤
            if (/* 如果初始化的时候不包含渠道, 则弹出列表中需要将其过滤 */item != SharePlatform.SAVE_PIC && !platforms.contains(item)) {
                source.remove(item);
                // Steps back so the element that slid into index i is checked too. For example,
                // with platforms [WECHAT, QQ] and source [QQ, WEIBO, SAVE_PIC], WEIBO is removed
                // at i=1, i drops to 0 and then rises to 1, SAVE_PIC is checked and kept, and the
                // result is [QQ, SAVE_PIC].
                i--;
            }
        }
        // An empty list is only logged; callers still go on and show a dialog with no entries.
        if (source.isEmpty()) {
            Log.d(TAG, "dealSharePlatforms: 分享列表为空");
        }
    }

    /**
     * 调用平台初始化
     * @param context 上下文
     */
    public void init(Application context) {
        // 判断是否支持分享功能
        String supplier = FmSystemInfoUtil.getAppMetaStr(context, "FEMASAPP_SHARE_SUPPLIER");
        // Only "jshare" (any letter case) is accepted; any other value, including a missing one,
        // throws before the delegate is created.
        if (!"jshare".equalsIgnoreCase(supplier)) {
            throw new IllegalArgumentException("Share supplier cannot be null.");
        }

        delegate = (ShareService) createProxy(new JShareService());
        // 构建各平台的配置参数
        ShareContentParams params = new ShareContentParams();
        // 微信
        String femasWechatAPPID = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_WECHAT_APP_ID");
        String femasWechatAPPSecret = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_WECHAT_APP_SECRET");
        // Each credential pair is stored only when both values are non-empty. The pairs travel in
        // content fields of ShareContentParams (WeChat in text and imageUrl, QQ in title and
        // description, Weibo in imageBase64 and imageLocalPath), so moving one changes what the
        // delegate receives.
        if (!TextUtils.isEmpty(femasWechatAPPID) && !TextUtils.isEmpty(femasWechatAPPSecret)) {
            params.setText(femasWechatAPPID);
            params.setImageUrl(femasWechatAPPSecret);
        }
        // QQ
        String femasQQAPPID = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_QQ_APP_ID");
        String femasQQAPPKey = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_QQ_APP_KEY");
        if (!TextUtils.isEmpty(femasQQAPPID) && !TextUtils.isEmpty(femasQQAPPKey)) {
            params.setTitle(femasQQAPPID);
            params.setDescription(femasQQAPPKey);
        }
        // 微博
        String femasSinaAPPID = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_SINA_APP_ID");
        String femasSinaAPPSecret = FmSystemInfoUtil.getAppMetaStr(context, "FEMAS_SINA_APP_SECRET");
        if (!TextUtils.isEmpty(femasSinaAPPID) && !TextUtils.isEmpty(femasSinaAPPSecret)) {
            params.setImageBase64(femasSinaAPPID);
            params.setImageLocalPath(femasSinaAPPSecret);
        }
        // Applies a flag stored by an earlier enableDebug call before the delegate's init is
        // called.
        delegate.setDebugMode(context, debugEnabled);
        // Cleared first so calling init again does not duplicate entries.
        platforms.clear();
        List<SharePlatform> result = delegate.init(context, params);
        platforms.addAll(result);
        // Throws if the delegate reports no platforms, but the delegate stays set.
        if (platforms.isEmpty()) {
            throw new IllegalArgumentException("Share platforms is empty.");
        }
    }

    /**
     * 设置调试模式, 打印分享日志
     * @param context 上下文
     * @param enable 是否启用
     */
    public void enableDebug(Context context, boolean enable) {
        // Before init this is only stored; init later passes it to the delegate.
        debugEnabled = enable;
        if (delegate != null) {
            delegate.setDebugMode(context, enable);
        }
    }

    /**
     * 是否开启调试模式
     * @return 是否开启调试模式
     */
    public boolean isEnableDebug() {
        return debugEnabled;
    }

    /**
     * 分享纯文本数据
     * @param context 上下文
     * @param message 文本消息
     */
    public void shareText(Context context, String message) {
        shareText(context, message, null);
    }

    /**
     * 分享纯文本数据
     * @param context 上下文
     * @param message 文本消息
     * @param platformList 自定义分享路径
     */
    public void shareText(Context context, String message, List<SharePlatform> platformList) {
        if (platformList == null) {
            // Copies the initialized platforms so the removals below never touch the field.
            platformList = new ArrayList<>(this.platforms);
        }
        // 文本分享不使用QQ渠道
        platformList.remove(SharePlatform.QQ);
        filterPlatforms(platformList);
        ShareTextListener listener = new ShareTextListener(this, context, message);
        // One platform skips the dialog and shares immediately; zero or several open the dialog.
        // For example, a caller's list [QQ, WECHAT] becomes [WECHAT] and shares directly.
        if (platformList.size() == 1) {
            listener.onClick(platformList.get(0));
            return;
        }
        new FemasShareDialog(context, platformList, listener).show();
    }

    /**
     * 根据本地图片路径进行分享
     * @param context 上下文
     * @param imagePath 本地图片路径
     */
    public void shareLocalImage(Context context, String imagePath) {
        shareLocalImage(context, imagePath, null);
    }

    /**
     * 根据本地图片路径进行分享
     * @param context 上下文
     * @param imagePath 本地图片路径
     * @param platformList 自定义分享路径
     */
    public void shareLocalImage(Context context, String imagePath, List<SharePlatform> platformList) {
        if (platformList == null) {
            platformList = new ArrayList<>(this.platforms);
        }
        // The image path is passed through unchecked; a missing file is left for the delegate to
        // handle.
        filterPlatforms(platformList);
        ShareLocalImageListener listener = new ShareLocalImageListener(this, context, imagePath);
        if (platformList.size() == 1) {
            listener.onClick(platformList.get(0));
            return;
        }
        new FemasShareDialog(context, platformList, listener).show();
    }

    /**
     * 根据URL执行分享操作
     * @param context 上下文
     * @param bean 分享内容
     */
    public void shareUrlLink(Context context, ShareBean bean) {
        // A non-null list held by the bean is filtered in place, so the bean's own list is
        // changed.
        List<SharePlatform> platformList = bean.getPlatformList();
        if (platformList == null) {
            platformList = new ArrayList<>(this.platforms);
        }
        filterPlatforms(platformList);
        ShareUrlLinkListener listener = new ShareUrlLinkListener(this, context, bean);
        if (platformList.size() == 1) {
            listener.onClick(platformList.get(0));
            return;
        }
        new FemasShareDialog(context, platformList, listener).show();
    }

    /**
     * 以Base64字符串的形式进行分享
     * @param context 上下文
     * @param base64Img Base64字符串
     * @param description 分享描述
     */
    public void shareBase64(Context context, String base64Img, String description) {
        shareBase64(context, base64Img, description, null);
    }

    /**
     * 以Base64字符串的形式进行分享
     * @param context 上下文
     * @param base64Img Base64字符串
     * @param description 分享描述
     * @param platformList 自定义分享路径
     */
    public void shareBase64(Context context, String base64Img, String description, List<SharePlatform> platformList) {
        if (platformList == null) {
            platformList = new ArrayList<>(this.platforms);
        }
        filterPlatforms(platformList);
        // Decodes once; the dialog and the listener both get the same Bitmap.
        Bitmap bitmap = Base64BitmapUtil.base64ToBitmap(base64Img);
        // Any non-Activity context gives null here, which the storage permission check turns into
        // a refused share.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        ShareBase64Listener listener = new ShareBase64Listener(this, activity, bitmap, context, description);
        if (platformList.size() == 1) {
            listener.onClick(platformList.get(0));
            return;
        }
        FemasShareDialog shareDialog = new FemasShareDialog(context, platformList, listener);
        // Only this flow hands a bitmap to the dialog.
        shareDialog.setBitmap(bitmap);
        shareDialog.show();
    }

    /**
     * 分发执行文本分享的统一入口
     * @param context 上下文
     * @param text 待分享的文本
     * @param platform 分享渠道
     */
    public static void dispatchText(FemasShareApi api, Context context, String text, SharePlatform platform) {
        // The listener classes call these static methods with the api instance they hold; this is
        // how a dialog click reaches the private send helpers.
        api.sendText(context, text, platform);
    }

    /**
     * 分发执行本地图片分享的统一入口
     * @param context 上下文
     * @param imagePath 本地图片路径
     * @param platform 分享渠道
     */
    public static void dispatchLocalImage(FemasShareApi api, Context context, String imagePath, SharePlatform platform) {
        api.sendLocalImage(context, imagePath, platform);
    }

    /**
     * 分发执行URL链接的分享的统一入口
     * @param context 上下文
     * @param bean 分享内容
     * @param platform 分享渠道
     */
    public static void dispatchUrlLink(FemasShareApi api, Context context, ShareBean bean, SharePlatform platform) {
        api.sendUrlLink(context, bean, platform);
    }

    /**
     * 分发执行Base64分享的统一入口
     * @param activity 上下文(图片存储时需要用到Activity的类型)
     * @param bitmap 待分享的Bitmap对象
     * @param context 上下文
     * @param description 分享描述
     * @param platform 分享渠道
     */
    public static void dispatchBase64Image(FemasShareApi api, Activity activity, Bitmap bitmap, Context context, String description, SharePlatform platform) {
        api.sendBitmapFile(activity, bitmap, context, description, platform);
    }

}

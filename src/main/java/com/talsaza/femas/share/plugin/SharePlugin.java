/*
 * Hybrid plugin that receives share actions with a JSON parameter string, parses it into a
 * ShareBean and forwards it to FemasShareApi. execute first drops the call when the fast-operate
 * guard fires or the parameter is empty. It then dispatches on "1001" for link sharing and "1002"
 * for Base64 image sharing. Any other action is reported as success without doing anything. Every
 * path that returns normally ends in context.callback.
 */
package com.talsaza.femas.share.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.talsaza.femas.common.util.Base64BitmapUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.common.util.gson.GsonDeserializeAdapter;
import com.talsaza.femas.share.api.FemasShareApi;
import com.talsaza.femas.share.bean.ShareBean;
import com.talsaza.femas.share.bean.SharePlatform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

public class SharePlugin implements HybridPlugin {
    private static final String TAG = "SharePlugin";

    /**
     * Registers the SharePlatform adapter so platform entries parse from names or index strings. A
     * malformed payload has its stack trace printed and returns null, which callers treat as a
     * raw-text payload.
     */
    private static ShareBean parseShareBean(String data) {
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(SharePlatform.class, new GsonDeserializeAdapter<>(SharePlatform.QQ))
                .create();
        ShareBean bean = null;
        try {
            bean = gson.fromJson(data, ShareBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Invoked when the plugin is disposed.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "destroy.");
    }

    @Override
    public void execute(PluginContext context, String action, String paramJson) {
        // Stays false only when the guard trips or paramJson is empty. Every dispatched case,
        // including unknown actions, sets it to true.
        boolean callSuccess = false;
        Log.d(TAG, action + " " + paramJson);
        if (!FmSystemInfoUtil.isFastOperate() && !TextUtils.isEmpty(paramJson)) {
            Activity activity = context.getActivity();
            switch (action) {
                case "1001":
                    ShareBean shareBean = parseShareBean(paramJson);
                    // When the payload is not JSON, the raw string, such as a bare link, is used
                    // at once as URL, title and description.
                    if (null == shareBean) {
                        shareBean = new ShareBean();
                        shareBean.setUrl(paramJson);
                        shareBean.setUrlTitle(paramJson);
                        shareBean.setUrlDescription(paramJson);
                    } else {
                        // 先将base64转成Bitmap，作为封面传给shareUrlLink()
                        String strBase64 = shareBean.getImgBase64();
                        if (!TextUtils.isEmpty(strBase64)) {
                            Bitmap bitmap = Base64BitmapUtil.base64ToBitmap(strBase64);
                            shareBean.setImgBitmap(bitmap);
                            // Clearing the text leaves imgBitmap as the only image source the
                            // share API sees in this bean.
                            shareBean.setImgBase64(null);
                        }
                    }
                    FemasShareApi.getInstance().shareUrlLink(activity, shareBean);
                    callSuccess = true;
                    break;
                case "1002":
                    ShareBean imageShareBean = parseShareBean(paramJson);
                    // Defaults to the whole payload, so a non-JSON payload is treated as bare
                    // Base64 data with a null platform list.
                    String base64 = paramJson;
                    List<SharePlatform> platformList = null;
                    if (null != imageShareBean) {
                        base64 = imageShareBean.getImgBase64();
                        platformList = imageShareBean.getPlatformList();
                    }
                    // Passes the same temporary file name on every image share.
                    FemasShareApi.getInstance().shareBase64(activity, base64, "fm_share_img_temp.jpg", platformList);
                    callSuccess = true;
                    break;
                default:
                    callSuccess = true;
                    break;
            }
        }
        // Reports only success or failure, with no result data.
        context.callback(callSuccess, null);
    }
}

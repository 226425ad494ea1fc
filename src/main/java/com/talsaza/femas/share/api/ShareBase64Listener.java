/*
 * Holds the state captured by shareBase64 and hands the chosen platform to dispatchBase64Image.
 * fileName receives shareBase64's description and is passed on as that description. onShow removes
 * this listener from ShareDialogListeners and onDismiss adds it back, so it is registered only
 * while its dialog is not showing. When a single platform skips the dialog, onClick is called
 * directly and neither event fires.
 */
package com.talsaza.femas.share.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.talsaza.femas.share.bean.SharePlatform;
import com.talsaza.femas.share.view.FemasShareDialog;
import com.talsaza.femas.share.view.ShareDialogListeners;

public final class ShareBase64Listener implements FemasShareDialog.IDialogListener {

    public final FemasShareApi api;
    public final Activity activity;
    public final Bitmap bitmap;
    public final Context context;
    public final String fileName;

    public ShareBase64Listener(FemasShareApi api, Activity activity, Bitmap bitmap, Context context, String fileName) {
        this.api = api;
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(SharePlatform platform) {
        FemasShareApi.dispatchBase64Image(api, activity, bitmap, context, fileName, platform);
    }

    @Override
    public void onShow() {
        ShareDialogListeners.unregisterListener(this);
    }

    @Override
    public void onDismiss() {
        ShareDialogListeners.registerListener(this);
    }

}

/*
 * Holds the context and image path captured by shareLocalImage and passes a chosen platform to
 * dispatchLocalImage. onShow removes this listener from ShareDialogListeners and onDismiss adds it
 * back. A share with only one platform calls onClick directly, so those events never fire in that
 * case.
 */
package com.talsaza.femas.share.api;

import android.content.Context;

import com.talsaza.femas.share.bean.SharePlatform;
import com.talsaza.femas.share.view.FemasShareDialog;
import com.talsaza.femas.share.view.ShareDialogListeners;

/**
 * Dialog callback for a local image share. Each click sends the image path to the chosen
 * platform.
 */
public final class ShareLocalImageListener implements FemasShareDialog.IDialogListener {

    public final FemasShareApi api;
    public final Context context;
    public final String imagePath;

    public ShareLocalImageListener(FemasShareApi api, Context context, String imagePath) {
        this.api = api;
        this.context = context;
        this.imagePath = imagePath;
    }

    @Override
    public final void onClick(SharePlatform platform) {
        FemasShareApi.dispatchLocalImage(api, context, imagePath, platform);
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

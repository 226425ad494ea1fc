/*
 * Holds the context and message captured by shareText and passes a chosen platform to
 * dispatchText. onShow removes this listener from ShareDialogListeners and onDismiss adds it back.
 * A share with only one platform calls onClick directly, without a dialog.
 */
package com.talsaza.femas.share.api;

import android.content.Context;

import com.talsaza.femas.share.bean.SharePlatform;
import com.talsaza.femas.share.view.FemasShareDialog;
import com.talsaza.femas.share.view.ShareDialogListeners;

public final class ShareTextListener implements FemasShareDialog.IDialogListener {

    public final FemasShareApi api;
    public final Context context;
    public final String text;

    public ShareTextListener(FemasShareApi api, Context context, String text) {
        this.api = api;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void onClick(SharePlatform platform) {
        FemasShareApi.dispatchText(api, context, text, platform);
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

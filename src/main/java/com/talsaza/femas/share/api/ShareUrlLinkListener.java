/*
 * Holds the context and ShareBean captured by shareUrlLink and passes a chosen platform to
 * dispatchUrlLink. onShow removes this listener from ShareDialogListeners and onDismiss adds it
 * back. When only one platform remains, onClick runs directly and no dialog events occur.
 */
package com.talsaza.femas.share.api;

import android.content.Context;

import com.talsaza.femas.share.bean.ShareBean;
import com.talsaza.femas.share.bean.SharePlatform;
import com.talsaza.femas.share.view.FemasShareDialog;
import com.talsaza.femas.share.view.ShareDialogListeners;

public final class ShareUrlLinkListener implements FemasShareDialog.IDialogListener {

    public final FemasShareApi api;
    public final Context context;
    public final ShareBean bean;

    public ShareUrlLinkListener(FemasShareApi api, Context context, ShareBean bean) {
        this.api = api;
        this.context = context;
        this.bean = bean;
    }

    @Override
    public final void onClick(SharePlatform platform) {
        FemasShareApi.dispatchUrlLink(api, context, bean, platform);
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

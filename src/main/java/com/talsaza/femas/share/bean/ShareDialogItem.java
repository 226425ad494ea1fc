/*
 * Grid cell data for the share dialog: the label text and drawable resource kept by the base bean,
 * plus the platform the cell stands for.
 */
package com.talsaza.femas.share.bean;

import com.talsaza.femas.common.bean.BaseImageTextBean;

/**
 * 用于ShareDialog列表的item.
 */
public class ShareDialogItem extends BaseImageTextBean {
    private SharePlatform sharePlatform;

    /**
     * Leaves sharePlatform null, so a click on such a cell would hand null to the dialog listener.
     */
    public ShareDialogItem(String text, int drawableResId) {
        super(text, drawableResId);
    }

    public ShareDialogItem(String text, int drawableResId, SharePlatform sharePlatform) {
        super(text, drawableResId);
        this.sharePlatform = sharePlatform;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }
}

// Stand-in for the Tencent push (TPNS) SDK's notification style (the SDK is not served): the large icon.
package com.tencent.android.tpush;

import android.graphics.Bitmap;

public class XGCustomPushNotificationBuilder {

    Bitmap layoutIcon;

    public void setLayoutIconDrawableBmp(Bitmap bitmap) {
        layoutIcon = bitmap;
    }
}

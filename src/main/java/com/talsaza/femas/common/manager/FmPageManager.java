/*
 * Starts FmHybridActivity with the uri, params and options extras; the result returns to the
 * calling activity's onActivityResult under the given request code.
 */
package com.talsaza.femas.common.manager;

import android.app.Activity;
import android.content.Intent;

import com.talsaza.femas.common.activity.FmHybridActivity;

public class FmPageManager {

    /**
     * 打开H5页面并等待返回结果
     */
    public static void openH5ForResult(Activity activity, String uri, String params, String options, int requestCode) {
        Intent intent = new Intent(activity, FmHybridActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("params", params);
        intent.putExtra("options", options);
        activity.startActivityForResult(intent, requestCode);
    }
}

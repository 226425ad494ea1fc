package com.talsaza.femas.common.interfaces;

import femas.base.common.support.LogUtil;

/**
 * Default steps run around a request: before it is sent and once its answer (or failure) is in.
 */
public final class FmCallBackLifecycle {
    private static final String TAG = "FmCallBackLifecycle";

    private FmCallBackLifecycle() {
    }

    public static void beforeRequest(FmFundCallBack<?> callBack) {
        LogUtil.log(TAG, "request begin: " + callBack);
    }

    public static void onResponse(FmFundCallBack<?> callBack) {
        LogUtil.log(TAG, "request end: " + callBack);
    }

    public static void begin(FmFundCallBack<?> callBack) {
        beforeRequest(callBack);
    }

    public static void end(FmFundCallBack<?> callBack) {
        onResponse(callBack);
    }
}

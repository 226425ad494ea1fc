package com.talsaza.femas.deep.api;

import com.talsaza.femas.deep.bean.DeepSupervise;

/** Result of a DEEP device-info query: data on success, errorMsg on failure. */
public interface IFmDeepListener {
    void callBack(boolean isSuccess, String errorMsg, DeepSupervise data);
}

package com.wellebex.obmbaidu.utils;

import com.wellebex.obmbaidu.exception.FaceException;

/** Answer of one APIService request: exactly one of the two is called, on the main thread. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceException error);
}

/*
 * Request callback whose beforeRequest and onResponse default to FmCallBackLifecycle's logging
 * steps, so implementers only have to supply onSuccess and onFailure. The nested listeners report
 * upload and download progress, failure and the final result.
 */
package com.talsaza.femas.common.interfaces;

import com.talsaza.femas.common.bean.UploadBean;

import retrofit2.Call;

/**
 * Request callback used with FmFundRequest.enqueue.
 */
public interface FmFundCallBack<T> {

    default void beforeRequest() {
        FmCallBackLifecycle.beforeRequest(this);
    }

    default void onResponse() {
        FmCallBackLifecycle.onResponse(this);
    }

    void onSuccess(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable t);

    interface FmUploadListener {
        /**
         * percent is given next to the raw byte counts, which are left to the implementation to
         * use.
         */
        void onProgress(int percent, long byteWritten, long contentLength);

        void onFailure(Throwable t);

        void onFinished(UploadBean.Response response);
    }

    interface FmDownloadListener {
        void onProgress(int percent, long downloaded, long contentLength);

        void onFailure(Throwable t);

        void onFinished(String filePath);
    }
}

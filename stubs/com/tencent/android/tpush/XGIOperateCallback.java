// Stand-in for the Tencent push (TPNS) SDK's operation callback (the SDK is not served).
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

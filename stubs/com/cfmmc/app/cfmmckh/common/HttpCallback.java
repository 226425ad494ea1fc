// Stand-in for the CFMMC account-opening SDK's request callback (the SDK is not served).
package com.cfmmc.app.cfmmckh.common;

import java.util.Map;

public interface HttpCallback {
    void success(Map<String, Object> infoMap);

    void fail(String msg);
}

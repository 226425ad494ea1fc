// Stand-in for the CFMMC account-opening SDK's result callback (the SDK is not served).
package com.cfmmc.app.cfmmckh.handle;

public interface CfmmcCallback {
    void cfmmcBack(int code, String result);
}

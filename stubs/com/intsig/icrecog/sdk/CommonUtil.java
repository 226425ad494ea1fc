// Stand-in for the Intsig ID-card recognizer's error texts (the SDK is not served).
package com.intsig.icrecog.sdk;

public class CommonUtil {
    static final int APP_KEY_REFUSED = 101;
    static final int NOT_INITIALISED = 102;

    public static String commentMsgRecg(int code) {
        return code == APP_KEY_REFUSED ? "应用授权未通过" : code == NOT_INITIALISED ? "识别器未初始化" : "未知错误";
    }
}

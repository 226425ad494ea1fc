// Stand-in for the Intsig ID-card scanner's error texts (the SDK is not served).
package com.intsig.idcardscan.sdk;

public class CommonUtil {
    static final int APP_KEY_REFUSED = 101;

    public static String commentMsg(int code) {
        return code == APP_KEY_REFUSED ? "应用授权未通过" : "未知错误";
    }
}

/*
 * Keeps one shared vendor video session, created on the first getInstance under the class lock;
 * the session screen and the reporting come from VendorVideoJSAPI.
 */
package com.wellebex.obmanychatzhongda.JSAPI;

import com.wellebex.obmbase.JSAPI.VendorVideoJSAPI;

/** 智能视频见证: a vendor video session. */
public class AnyChatAiJSAPI extends VendorVideoJSAPI {
    private static AnyChatAiJSAPI mInstance;

    public AnyChatAiJSAPI() {
        super("智能视频见证");
    }

    public static synchronized AnyChatAiJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new AnyChatAiJSAPI();
        }
        return mInstance;
    }
}

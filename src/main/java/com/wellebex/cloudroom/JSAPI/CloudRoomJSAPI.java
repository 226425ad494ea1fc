/*
 * Provides a lazily created shared video session whose parent is given a display label.
 */
package com.wellebex.cloudroom.JSAPI;

import com.wellebex.obmbase.JSAPI.VendorVideoJSAPI;

/** 云屋视频: a vendor video session. */
public class CloudRoomJSAPI extends VendorVideoJSAPI {
    private static CloudRoomJSAPI mInstance;

    public CloudRoomJSAPI() {
        super("云屋视频");
    }

    /**
     * Because the constructor is public, there can be instances besides this shared one.
     */
    public static synchronized CloudRoomJSAPI getInstance() {
        if (mInstance == null) {
            mInstance = new CloudRoomJSAPI();
        }
        return mInstance;
    }
}

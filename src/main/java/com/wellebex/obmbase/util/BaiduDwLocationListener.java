/*
 * Turns each location fix into a two-field JSON object and passes it to BaiduDwUtils.calljsback;
 * null fixes are dropped, and errors are printed rather than thrown into the location client.
 */
package com.wellebex.obmbase.util;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import org.json.JSONObject;

/** Hands each Baidu fix to BaiduDwUtils as {latitude, longitude}. */
public class BaiduDwLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            BaiduDwUtils.calljsback(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks getBDLocation and getBDDistance on an ObmPage through Robolectric's shadow
 * LocationManager. Before each test, location permissions are granted and a page is opened. Fixes
 * at one fixed point are then supplied either as a last-known location or as a simulated update,
 * and answers are read from the page's last script. Distances to one point must fall within 2600
 * to 2800 m for types 1, 2 and 3, and an unknown type gives -1. The other tests check that answers
 * follow once a first fix arrives.
 */
package com.wellebex.obmbase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.wellebex.obmbase.ObmPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The device's location and its distances to points (types 1, 2 and 3). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    // People's Square to Lujiazui, Shanghai: about 2.7 km in a straight line
    private static final String POINTS = "[{\"name\":\"lujiazui\",\"latitude\":31.2397,\"longitude\":121.4998}]";
    private ObmPage page;
    private ShadowLocationManager locations;

    @Before
    public void openPage() {
        // Both location permissions are granted before the page is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // The shadow lets a test set last-known locations and push simulated fixes.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The fix is always at 31.2304, 121.4737, stamped with the current time.
     */
    private static Location fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private JSONObject answer(String method, String params) throws Exception {
        page.call(method, params);
        ObmPage.idle();
        return ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data");
    }

    /**
     * Sends the single point with the given type and returns drivingDistance from the first entry,
     * after checking that the entry names lujiazui.
     */
    private int distance(String type) throws Exception {
        JSONObject data = answer("getBDDistance", "{\"type\":\"" + type + "\",\"positions\":" + POINTS + "}");
        JSONObject point = data.getJSONArray("distances").getJSONObject(0);
        assertEquals("lujiazui", point.getString("name"));
        return point.getInt("drivingDistance");
    }

    @Test
    public void locationAndDistancesOfEachType() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        JSONObject here = answer("getBDLocation", "{}");
        assertEquals(31.2304, here.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, here.getDouble("longitude"), 1e-9);

        for (String type : new String[]{"1", "2", "3"}) {
            int metres = distance(type);
            // The straight line is about 2.7 km, and every type must land within 2600 to 2800 m.
            assertTrue(type + ": " + metres, metres > 2600 && metres < 2800);
        }
        // Type 9 is not one of 1, 2 or 3 and gives -1.
        assertEquals(-1, distance("9"));

        // after a distance of type 2 or 3, the location is answered again, not distances
        distance("2");
        // The reply must hold the location, not a distances array left over from type 2.
        JSONObject again = answer("getBDLocation", "{}");
        assertFalse(again.has("distances"));
        assertEquals(31.2304, again.getDouble("latitude"), 1e-9);
    }

    @Test
    public void straightLineDistanceIsSentAgainOnAFirstFix() throws Exception {
        assertEquals(-1, distance("1")); // no fix yet: answered at once
        // The first network fix makes the page send the distance again, this time with a real
        // value.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        ObmPage.idle();
        JSONArray again = ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data").getJSONArray("distances");
        int metres = again.getJSONObject(0).getInt("drivingDistance");
        assertTrue(String.valueOf(metres), metres > 2600 && metres < 2800);
    }

    @Test
    public void baiduLocationWaitsForAFreshFix() throws Exception {
        page.call("getBDLocation", "{}");
        // Without a fix no answer has been sent yet, so lastScript is still null.
        assertEquals(null, page.lastScript());
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        ObmPage.idle();
        JSONObject here = ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data");
        assertEquals(31.2304, here.getDouble("latitude"), 1e-9);
    }
}

/*
 * Drives the DeepSupervise plugin through a real hybrid page (PageCalls) under Robolectric and
 * checks each answer array, where index 1 is the success flag and index 2 the data. Tests grant
 * and deny the application's runtime permissions through its shadow before calling, so each result
 * depends on the order of those calls within the test. The actions covered are a MAC lookup, a
 * permission-state code, a permission request, and broker queries whose JSON payload is compared
 * with values computed here from IPUtil and MacUtil.
 */
package com.talsaza.femas.deep.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Base64;


import com.talsaza.femas.deep.util.IPUtil;
import com.talsaza.femas.deep.util.MacUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DeepSupervisePluginTest {

    /**
     * PHONE followed by the four NETWORK entries, in array order, is the exact permission list the
     * 1003 test expects to be requested.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_NUMBERS;
    private static final String[] NETWORK = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    private final PageCalls page = new PageCalls();

    /**
     * Rebuilds the expected MAC on its own: it finds the interface bound to the IP and writes each
     * hardware byte as two uppercase hex digits joined by colons, so bytes 0x0A,0x1B give "0A:1B";
     * an empty IP, no matching interface or no hardware address all give "".
     */
    private static String macOf(String ip) throws Exception {
        NetworkInterface ni = ip.isEmpty() ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        byte[] b = ni == null ? null : ni.getHardwareAddress();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            sb.append(i > 0 ? ":" : "").append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(PHONE);
        shadowOf(app).grantPermissions(NETWORK);
    }

    @Test
    public void action1001_returnsMacOfCurrentIp() throws Exception {
        JSONArray answer = page.call("DeepSupervise", "1001", "");

        assertTrue(answer.getBoolean(1));
        assertEquals(macOf(IPUtil.getIPAddress(app)), answer.getString(2));
    }

    @Test
    public void action1002_reportsPermissionStateAndSucceedsOnlyWithAll() throws Exception {
        // The expected codes show that a missing phone permission adds 1 and missing network
        // permissions add 2: none gives 3, phone only gives 2, network only gives 1, and all
        // granted gives 0 with success true.
        JSONArray none = page.call("DeepSupervise", "1002", "");
        shadowOf(app).grantPermissions(PHONE);
        JSONArray phoneOnly = page.call("DeepSupervise", "1002", "");
        // Phone has to be denied before network is granted, otherwise the third call would see
        // every permission granted and answer 0 instead of 1.
        shadowOf(app).denyPermissions(PHONE);
        shadowOf(app).grantPermissions(NETWORK);
        JSONArray networkOnly = page.call("DeepSupervise", "1002", "");
        shadowOf(app).grantPermissions(PHONE);
        JSONArray all = page.call("DeepSupervise", "1002", "");

        assertFalse(none.getBoolean(1));
        assertEquals("3", none.getString(2));
        assertEquals("2", phoneOnly.getString(2));
        assertEquals("1", networkOnly.getString(2));
        assertTrue(all.getBoolean(1));
        assertEquals("0", all.getString(2));
    }

    @Test
    public void action1003_showsPermissionRequest() {
        page.webView.exec("DeepSupervise", "1003", "", "cb1");
        // exec returns before the request is made, so the main looper is idled to run the posted
        // work before the shadow activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(new String[]{PHONE, NETWORK[0], NETWORK[1], NETWORK[2], NETWORK[3]},
                request.requestedPermissions);
    }

    @Test
    public void brokerQuery_runsCollectorOfThatBroker() throws Exception {
        grantAll();
        // Each pair is a broker id and the collector type its answer must name in the "type"
        // field.
        String[][] brokers = {{"432", "apex"}, {"411", "apex"}, {"111", "femas"}, {"UFX", "ufx"},
                {"311", "ufx"}, {"312", "ufx"}, {"0001", "ctp"}};
        String ip = IPUtil.getIPAddress(app);
        String mac = MacUtil.getMacAddress(app, ip);
        for (String[] broker : brokers) {
            JSONArray answer = page.call("DeepSupervise", "query", broker[0]);

            assertTrue(broker[0], answer.getBoolean(1));
            JSONObject deep = new JSONObject(answer.getString(2));
            assertEquals(broker[0], broker[1], deep.getString("type"));
            assertEquals(ip, deep.getString("ip"));
            // When MacUtil finds no MAC, the expected value comes from the other helper call
            // instead.
            assertEquals(mac.isEmpty() ? org.skylark.hybridx.i0.a_2.a(app) : mac, deep.getString("mac"));
            assertFalse(broker[0], deep.getString("collectInfo").isEmpty());
        }
    }

    @Test
    public void brokerQuery_fieldsOfEachCollector() throws Exception {
        grantAll();
        JSONObject ufx = new JSONObject(page.call("DeepSupervise", "query", "ufx").getString(2));
        // "9999" is not in the broker table above, yet the assertions below expect the CTP layout
        // from it: no keyVersion and code -1.
        JSONObject ctp = new JSONObject(page.call("DeepSupervise", "query", "9999").getString(2));

        // UFX: the completeness string as key version, the abnormal type as code
        assertTrue(ufx.getString("keyVersion").matches("[01]{7}"));
        // code must be 1 exactly when the seven-character key version holds a 0, so "1111011"
        // expects 1 and "1111111" expects 0.
        assertEquals(ufx.getString("keyVersion").contains("0") ? 1 : 0, ufx.getInt("code"));
        // CTP: Base64 (no wrap) of the terminal info, no key version, code -1
        String info = new String(Base64.decode(ctp.getString("collectInfo"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(info, info.startsWith("OS=Android "));
        assertFalse(ctp.has("keyVersion"));
        assertEquals(-1, ctp.getInt("code"));
    }

    @Test
    public void asyncCollector_answerSurvivesGarbageCollection() throws Exception {
        grantAll();
        // Query "0001" answers asynchronously; running System.gc after the looper is idled checks
        // that the pending answer still arrives, since await fails after its polling limit if it
        // never comes.
        page.webView.exec("DeepSupervise", "query", "0001", "cb1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.gc();

        assertTrue(page.await("cb1").getBoolean(1));
    }

    @Test
    public void brokerQuery_withoutPermissions_failsAndAsksForThem() throws Exception {
        // Only the network permissions are granted, so the phone permission is missing; the query
        // must fail with "noPermissions" and trigger a request with code 112.
        shadowOf(app).grantPermissions(NETWORK);
        JSONArray answer = page.call("DeepSupervise", "query", "432");

        assertFalse(answer.getBoolean(1));
        assertEquals("noPermissions", answer.getString(2));
        assertEquals(112, shadowOf(page.activity).getLastRequestedPermission().requestCode);
    }
}

/*
 * Exercises the Open plugin against a MockWebServer whose URLs are written into the application
 * meta-data before each page is built. Each test enqueues the server's JSON reply, calls the
 * plugin through PageCalls, and then checks the HTTP request path, the Intent started for
 * CfmmcMainActivity or the tip dialog shown, and the success flag of the answer. The debounce in
 * FmSystemInfoUtil is shared by all tests, so setUp consumes it and advances the looper clock past
 * it before each one.
 */
package com.talsaza.femas.open.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;


import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.deep.plugin.PageCalls;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OpenPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private Bundle metaData;
    private PageCalls page;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The meta-data is edited in place on the shadow package info, so the plugin reads these
        // URLs; the test and production keys both point at the mock server and differ only by
        // path.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("FEMASAPP_CFMMC_URL", server.url("/cfmmc").toString());
        metaData.putString("FEMASAPP_CFMMC_URL_TEST", server.url("/cfmmc-test").toString());
        page = new PageCalls();
        // The debounce is app-wide and outlives a test: take one slot, then let it pass.
        FmSystemInfoUtil.isFastOperate();
        // idleFor moves the looper's simulated clock forward rather than sleeping, so the 600 ms
        // cost no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Waits for the tip, checks its text and closes it; returns the page's answer. */
    private JSONArray closeTip(String id, String text) throws Exception {
        // Waits up to 1500 rounds of 10 ms for a dialog to appear; the plugin sends its failure
        // answer only after the tip is dismissed, so await comes after dismiss.
        for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.talsaza.femas.common.R.id.f_dialog_content);
        assertEquals(text, content.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        return page.await(id);
    }

    @Test
    public void flag5_opensCfmmcWithExtrasAndSucceeds() throws Exception {
        // isIPv6 true in the reply must come back as the string extra "true"; when the field is
        // absent the next test expects "false".
        answer("{\"flag\":\"5\",\"url\":\"https://open.example/entry\",\"sysStatus\":\"0\",\"isIPv6\":true}");

        JSONArray result = page.call("Open", "", "{\"brokerId\":\"0101\",\"channel\":\"ch7\",\"phone\":\"13800000000\"}");

        assertTrue(result.getBoolean(1));
        RecordedRequest request = server.takeRequest();
        // Without the production flag the test URL is used, with the page's brokerId appended as a
        // query parameter.
        assertEquals("/cfmmc-test?brokerId=0101", request.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CfmmcMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0101", intent.getStringExtra("brokerId"));
        assertEquals("https://open.example/entry", intent.getStringExtra("cfmmcUrl"));
        assertEquals("true", intent.getStringExtra("isIPV6"));
        assertEquals("13800000000", intent.getStringExtra("mobile"));
        assertEquals("ch7", intent.getStringExtra("parChannel"));
        assertTrue(intent.getSerializableExtra("cfmmcCallback") instanceof OpenPlugin.CfmmcBackCallback);
    }

    @Test
    public void brokerAndChannelFromMetaData_productionUrl() throws Exception {
        // Meta-data values win over page content: the page passes channel "pageCh" but the extra
        // is "metaCh", and the production flag selects "/cfmmc" with brokerId 0202.
        metaData.putString("FEMASAPP_CFMMC_BROKERID", "0202");
        metaData.putString("FEMASAPP_CFMMC_CHANNEL", "metaCh");
        metaData.putBoolean("FEMASAPP_IS_PROD_ENVIRONMENT", true);
        answer("{\"flag\":\"5\",\"url\":\"https://open.example/entry\"}");

        assertTrue(page.call("Open", "", "{\"channel\":\"pageCh\"}").getBoolean(1));

        assertEquals("/cfmmc?brokerId=0202", server.takeRequest().getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("metaCh", intent.getStringExtra("channel"));
        assertEquals("false", intent.getStringExtra("isIPV6"));
        // No phone in the page content means no mobile extra at all, rather than an empty one.
        assertFalse(intent.hasExtra("mobile"));
    }

    @Test
    public void flag4_showsTipAndFailsWithItsMessageWhenClosed() throws Exception {
        answer("{\"flag\":\"4\"}");
        page.webView.exec("Open", "", "{\"brokerId\":\"0101\"}", "cb9");

        JSONArray result = closeTip("cb9", "当前版本不再支持开户云四期，请及时维护升级");

        assertFalse(result.getBoolean(1));
        assertEquals("当前版本不再支持开户云四期，请及时维护升级", result.getString(2));
    }

    @Test
    public void errorStatusWithText_showsThatText() throws Exception {
        answer("{\"flag\":\"1\",\"sysStatus\":\"2\",\"sysInfo\":\"系统维护中\"}");
        page.webView.exec("Open", "", "{\"brokerId\":\"0101\"}", "cb9");

        JSONArray result = closeTip("cb9", "系统维护中");

        assertFalse(result.getBoolean(1));
        assertEquals("系统维护中", result.getString(2));
    }

    @Test
    public void failedRequest_reportsFailure() throws Exception {
        // A 500 status counts as a failed request: the answer is false and no activity is started.
        server.enqueue(new MockResponse().setResponseCode(500));

        JSONArray result = page.call("Open", "", "{\"brokerId\":\"0101\"}");

        assertFalse(result.getBoolean(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondCallWithinDebounce_fails() throws Exception {
        // The first call goes out before any reply is enqueued, so it is still pending when the
        // second arrives inside the debounce window and fails at once; the reply queued afterwards
        // completes the first, and a request count of 1 shows the second never reached the server.
        page.webView.exec("Open", "", "{\"brokerId\":\"0101\"}", "first");
        JSONArray second = page.call("Open", "", "{\"brokerId\":\"0101\"}");
        answer("{\"flag\":\"5\",\"url\":\"https://open.example/entry\"}");

        assertFalse(second.getBoolean(1));
        assertTrue(page.await("first").getBoolean(1));
        assertEquals(1, server.getRequestCount());
    }
}

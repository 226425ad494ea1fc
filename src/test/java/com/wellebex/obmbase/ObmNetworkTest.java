/*
 * Checks the network bridge calls and the version check the container makes when it opens with a
 * server URL. showNetworkSpeed turns changes in the shadowed traffic counters into a
 * getNetworkSpeed page event and a broadcast. getNetworkDelayTime answers from another thread, so
 * waitForReply polls the page script for its reply. With a server URL, the container asks the
 * server for its version, offers it in a dialog, queues the install download through
 * DownloadManager on accept and shows a progress dialog.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Network speed events, delay time, and the fragment's version check. */
@RunWith(RobolectricTestRunner.class)
public class ObmNetworkTest {

    /**
     * The reply arrives from another thread after call has returned. So this polls up to 500
     * times, about 10 ms apart with a looper run each time, for a script that holds this method's
     * quoted callback id, then returns its data. It fails after that.
     */
    private static JSONObject waitForReply(ObmPage page, String method) throws Exception {
        for (int i = 0; i < 500; i++) {
            ObmPage.idle();
            String script = page.lastScript();
            if (script != null && script.contains("'cb-" + method + "'")) {
                return ObmPage.reply(script).getJSONObject("body").getJSONObject("data");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + method);
    }

    @Test
    public void speedEventsAndDelayTime() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // The counters start at zero, so the next values are exactly the bytes moved in the first
        // second: 10*1024 received gives "10KB/s", and 2*1024 sent gives "2KB/s".
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        page.call("showNetworkSpeed", "{}");
        ShadowTrafficStats.setTotalRxBytes(10 * 1024);
        ShadowTrafficStats.setTotalTxBytes(2 * 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject speeds = ObmPage.event(page.lastScript(), "getNetworkSpeed");
        assertEquals("10KB/s", speeds.getString("downloadSpeed"));
        assertEquals("2KB/s", speeds.getString("uploadSpeed"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent speed = sent.get(sent.size() - 1);
        // The same speeds go out in a broadcast, download then upload in KB, joined by a comma.
        assertEquals("obmanychatBroadcast", speed.getAction());
        assertEquals("10,2", speed.getStringExtra("speeds"));

        try (MockWebServer server = new MockWebServer()) {
            server.start();
            page.call("getNetworkDelayTime", "{\"url\":\"" + server.url("/") + "\"}");
            JSONObject delay = waitForReply(page, "getNetworkDelayTime");
            assertTrue(delay.getLong("delayTime") >= 0);
        }
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // request to it fails and the delay comes back as -1.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This call in between replaces the last script, so waitForReply cannot match the earlier
        // delay reply again.
        page.call("sendObmEvent", "{\"eventType\":\"none\"}");
        page.call("getNetworkDelayTime", "{\"url\":\"http://127.0.0.1:" + closedPort + "/\"}");
        assertEquals(-1, waitForReply(page, "getNetworkDelayTime").getLong("delayTime"));
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"versionCode\":\"7\",\"versionName\":\"2.0.0\",\"description\":\"new\"}"));
            server.start();
            String serverUrl = server.url("/obm").toString();
            ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", serverUrl);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The version request goes to the server URL with /getAppVersion appended.
            assertEquals("/obm/getAppVersion", request.getPath());
            AlertDialog dialog = null;
            // The dialog appears only after the background request returns, so the looper is run
            // and polled for up to about five seconds.
            for (int i = 0; i < 500 && dialog == null; i++) {
                ObmPage.idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                Thread.sleep(10);
            }
            assertNotNull(dialog);
            assertEquals("new", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ObmPage.idle();
            DownloadManager manager = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(manager).getRequestCount());
            DownloadManager.Request apk = shadowOf(manager).getRequest(0) != null
                    ? shadowOf(manager).getRequest(0) : shadowOf(manager).getRequest(1);
            // The install package is fetched from the server URL with /getAppInstall appended.
            assertEquals(serverUrl + "/getAppInstall", shadowOf(apk).getUri().toString());
            // before the server tells the size (0 here) the progress is 0
            page.activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
            ObmPage.idle();
            assertEquals(0, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        }
    }
}

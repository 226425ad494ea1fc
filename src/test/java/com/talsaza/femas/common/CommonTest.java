/*
 * Robolectric tests of the common library, each setting up what it needs: hybrid activity settings
 * read from preferences, the trade timer's broadcast and the analytics listener, FmFundRequest's
 * GET, download and upload against a MockWebServer on a free port, FmMediaUtil under strict player
 * states, and FmPermissionHelper's rationale, grant and settings paths. runFor advances only the
 * main looper's simulated clock, so steps that wait on network threads use latches or real sleeps.
 */
package com.talsaza.femas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsaza.femas.common.activity.FmHybridActivity;
import com.talsaza.femas.common.api.BusinessApi;
import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.api.FmFundRequest;
import com.talsaza.femas.common.bean.LinkConfig;
import com.talsaza.femas.common.bean.UploadBean;
import com.talsaza.femas.common.interfaces.FmFundCallBack;
import com.talsaza.femas.common.interfaces.IFmAnalyticsListener;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmMediaUtil;
import com.talsaza.femas.common.util.FmPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.skylark.hybridx.HybridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Activity housekeeping, trade timer, analytics events, HTTP helpers and the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * JUnit builds a new instance per test, so this is the application of the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks due within millis of simulated time; no real time passes.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void hybridActivitiesKeepTheScreenOnAndFixTheTextZoom() {
        // The flag is read as the string true.
        FmStorageManager.getFmSharedPreferences(app).edit().putString("isKeepScreenOn", "true").commit();
        ActivityController<HybridActivity> controller = Robolectric.buildActivity(HybridActivity.class,
                new Intent().putExtra("uri", "index.html")).create();
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        webView.getSettings().setTextZoom(150);
        controller.start();
        // Start brings the zoom back to 100 from the 150 set above.
        assertEquals(100, webView.getSettings().getTextZoom());
        // The keep-screen-on bit is set on the window.
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void tradeTimerBroadcastsTimeUpOnceAndEventsReachTheListener() throws Exception {
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // Listens only for the time-up action.
        FmBroadcastManager.listen(app, new String[]{"TRADE_ONLINE_TIME_UP"}, receiver);
        // A 300 ms timer.
        FemasBaseApi.getInstance().setTradeOnlineTimer(300);
        runFor(100);
        // After 100 ms nothing has fired.
        assertTrue(received.isEmpty());
        // Lets 350 ms of real time and 400 ms of looper time pass, both beyond the 300 ms timer.
        Thread.sleep(350);
        runFor(400);
        // An activity set up after time is up still leaves a single broadcast.
        Robolectric.buildActivity(HybridActivity.class).setup();
        runFor(10);
        // Exactly one time-up broadcast.
        assertEquals(List.of("TRADE_ONLINE_TIME_UP"), received);
        // Unregistered before the analytics part so later tests do not hear it.
        FmBroadcastManager.unregisterReceiver(app, receiver);

        Map<String, Object> events = new HashMap<>();
        IFmAnalyticsListener listener = (context, key, event) -> events.put(key, event);
        // The Application's own config turns analytics on; the listener stands where a Countly key
        // would put Countly.
        app.onCreate();
        // Puts the listener into the private field by reflection.
        java.lang.reflect.Field analyticsListener = FemasBaseApi.class.getDeclaredField("analyticsListener");
        analyticsListener.setAccessible(true);
        analyticsListener.set(FemasBaseApi.getInstance(), listener);
        Map<String, Object> event = Map.of("mac", "02:00");
        // The event reaches the listener under its key, unchanged.
        FemasBaseApi.getInstance().recordEvent(app, "getMacAddress", event);
        assertEquals(event, events.get("getMacAddress"));
    }

    @Test
    public void downloadAndUploadReportProgressAndFinish() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are handed out in queue order: link config for the GET, the file body for the
        // download, then an empty JSON reply for the upload.
        server.enqueue(new MockResponse().setBody("{\"link\":[]}"));
        server.enqueue(new MockResponse().setBody("report-body"));
        server.enqueue(new MockResponse().setBody("{}"));
        // Port 0 picks any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // A GET keeps its own query when the timestamp is added.
            CountDownLatch linked = new CountDownLatch(1);
            // The URL carries its own sig=abc query.
            FmFundRequest.enqueue(FmFundRequest.createApi(server.url("/").toString(), BusinessApi.class)
                    .getLinkConfig(server.url("/link?sig=abc").toString()), new FmFundCallBack<LinkConfig>() {
                public void onSuccess(retrofit2.Call<LinkConfig> call, LinkConfig response) {
                    linked.countDown();
                }

                public void onFailure(retrofit2.Call<LinkConfig> call, Throwable t) {
                }
            });
            // The callback runs on another thread, so the latch waits up to 10 seconds.
            assertTrue(linked.await(10, TimeUnit.SECONDS));
            // takeRequest returns requests in arrival order; the first still has sig=abc.
            assertEquals("abc", server.takeRequest().getRequestUrl().queryParameter("sig"));

            List<Integer> progress = new ArrayList<>();
            // A one-slot array lets the callback hand back the path.
            String[] path = new String[1];
            CountDownLatch done = new CountDownLatch(1);
            FmFundRequest.download(app, server.url("/files/report.txt").toString(), "report.txt",
                    new FmFundCallBack.FmDownloadListener() {
                        public void onProgress(int percent, long downloaded, long contentLength) {
                            progress.add(percent);
                        }

                        public void onFailure(Throwable t) {
                            done.countDown();
                        }

                        public void onFinished(String filePath) {
                            path[0] = filePath;
                            done.countDown();
                        }
                    });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Discards the download request so the next take is the upload.
            server.takeRequest();
            // The last progress reported is 100 percent.
            assertEquals(100, (int) progress.get(progress.size() - 1));
            // The saved file holds exactly the served body.
            assertEquals("report-body", new String(Files.readAllBytes(new File(path[0]).toPath())));

            // A 4096-byte file of zeros to upload.
            File file = new File(app.getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[4096]);
            }
            // The item is built from JSON with the file's path and the image type.
            UploadBean.FileItem item = FmGsonUtil.fromJson("{\"filePath\":\"" + file.getPath() + "\",\"fileType\":\"image\"}", UploadBean.FileItem.class);
            List<Integer> uploaded = new ArrayList<>();
            CountDownLatch finished = new CountDownLatch(1);
            FmFundRequest.upload(app, server.url("/upload/").toString(), List.of(item), new FmFundCallBack.FmUploadListener() {
                public void onProgress(int percent, long byteWritten, long contentLength) {
                    uploaded.add(percent);
                }

                public void onFailure(Throwable t) {
                }

                public void onFinished(UploadBean.Response response) {
                    finished.countDown();
                }
            });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            RecordedRequest post = server.takeRequest();
            // The multipart body names the file by its base name.
            assertTrue(post.getBody().readUtf8().contains("filename=\"photo.jpg\""));
            // Progress may arrive through the main looper, so it is idled before the last value is
            // checked.
            runFor(100);
            assertEquals(100, (int) uploaded.get(uploaded.size() - 1));

            // Nothing to send: the listener hears of it.
            List<Throwable> failures = new ArrayList<>();
            // An empty file list.
            FmFundRequest.upload(app, server.url("/upload/").toString(), List.of(), new FmFundCallBack.FmUploadListener() {
                public void onProgress(int percent, long byteWritten, long contentLength) {
                }

                public void onFailure(Throwable t) {
                    failures.add(t);
                }

                public void onFinished(UploadBean.Response response) {
                }
            });
            // Checked right after the call with no wait, so the failure arrives before upload
            // returns.
            assertEquals(1, failures.size());
        } finally {
            // Shut down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void playingAgainAfterAFailedPlayAndCancellingTwiceGoOn() {
        // A call in a wrong state throws, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Plays a missing file twice, so the second call starts from whatever state the failed
        // first call left.
        FmMediaUtil.playMediaFile(app, "missing.mp3");
        FmMediaUtil.playMediaFile(app, "missing.mp3");
        // Cancels twice in a row; the test passes if nothing throws.
        FmMediaUtil.cancelMediaPlay();
        FmMediaUtil.cancelMediaPlay();
    }

    @Test
    public void permissionHelperAsksExplainsAndReports() {
        // A real activity hosts the helper's dialogs and requests.
        FmHybridActivity activity = Robolectric.buildActivity(FmHybridActivity.class, new Intent().putExtra("uri", "index.html")).setup().get();
        String[] perms = {Manifest.permission.CAMERA};
        // The helper's request code is the absolute hash of the permission array, so the same
        // array always gives the same code.
        int code = Math.abs(Arrays.hashCode(perms));
        // A one-slot counter of listener calls.
        int[] calls = new int[1];
        FmPermissionHelper.OnPermissionListener listener = () -> calls[0]++;

        // Explains first when the system says so, then asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        FmPermissionHelper.requestPermissions(activity, perms, "camera for photos", true, listener);
        // The rationale dialog shows the given text before any request goes out.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("camera for photos", ((TextView) rationale.findViewById(R.id.f_dialog_content)).getText().toString());
        // Agreeing sends the actual request.
        rationale.findViewById(R.id.f_dialog_positive).performClick();
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granted: the listener runs once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, calls[0]);

        // Permanently denied on a forced request: a dialog leads to the app's settings.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // No rationale is set for location, so the request goes out straight away.
        FmPermissionHelper.requestPermissions(activity, location, "location", true, listener);
        // No rationale after a denial means the system would not ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        activity.onRequestPermissionsResult(Math.abs(Arrays.hashCode(location)), location, new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog's positive button leads to the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.f_dialog_positive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Still 1: the denial did not run the listener.
        assertEquals(1, calls[0]);
    }
}

/*
 * Drives the app's start under Robolectric against LocalServer, which each test starts fresh on
 * the manifest's port and stops afterwards. Time moves in two ways: runFor advances the paused
 * main looper's clock, while await and nextStarted also sleep in real time so OkHttp's background
 * threads can deliver. Saved preferences pick the path: with none, consent is asked; agreedBefore
 * skips consent and decides whether the guide shows. Tests share the JVM and its singletons, so
 * applicationStartsTheSdks halts Countly after checking it and the others unregister their
 * receivers.
 */
package com.talsaza.femas.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.activity.FmHybridActivity;
import com.talsaza.femas.common.activity.FmUserGuideActivity;
import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.bean.FmBaseConfig;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.view.dialog.PolicyDialog;
import com.talsaza.femas.push.api.FemasPushApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.skylark.hybridx.HybridXManager;
import org.skylark.hybridx.RemoteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ly.count.android.sdk.Countly;

/** The app's start: Application, splash with policy consent, guide, ad, link config, main page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric's application, which the manifest makes a FemasApplication, as
     * applicationStartsTheSdks asserts.
     */
    private Application app;
    /**
     * A new server per test, so adJson, linkJson and linkDelayMillis start at their defaults each
     * time.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer().start();
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 18080 so the next test's server can bind it.
        server.stop();
    }

    /**
     * Runs every main-looper task due within millis of simulated time without waiting that long
     * for real, so posted delays and countdowns fire at once.
     */
    static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 250 times, idling the looper and then sleeping 20 ms of real time, about 5
     * seconds in all; the closing assert fails the test if the condition never held, rather than
     * returning quietly.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static ActivityController<LauncherActivity> launch(Context context, String uri) {
        // Starts from the package's launch intent, so the action and category match what a phone
        // sends; a null uri adds no extra.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (uri != null) intent.putExtra("uri", uri);
        // setup runs create, start and resume and makes the activity visible; the 1600 ms that
        // follow let the splash's posted steps run.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        runFor(1600);
        return controller;
    }

    /** The guide's last page: the one image that finishes the guide when tapped. */
    static View lastGuidePage(ViewPager pager) {
        // Keeps the last child with a click listener; null when none has one.
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) lastPage = pager.getChildAt(i);
        }
        return lastPage;
    }

    /**
     * Records consent as already given; sameVersion stores 1.0.0, the version the main page
     * reports, so no guide shows, while false stores an empty version so the app treats itself as
     * new. commit writes before returning, so the launch that follows reads it.
     */
    private void agreedBefore(boolean sameVersion) {
        FmStorageManager.getFmSharedPreferences(app).edit().putBoolean("hasShowRule", true)
                .putString("femas_app_version", sameVersion ? "1.0.0" : "").commit();
    }

    private Intent nextStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity takes each intent off the queue, so the first one seen is kept
        // here rather than lost between polls.
        List<Intent> holder = new ArrayList<>();
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) holder.add(next);
            return !holder.isEmpty();
        });
        return holder.get(0);
    }

    @Test
    public void applicationStartsTheSdks() throws Exception {
        assertTrue(app instanceof FemasApplication);
        // Comes from the manifest settings and points at LocalServer.
        assertEquals("http://127.0.0.1:18080/", FemasBaseApi.getInstance().getBusinessHost());
        // The channel is stored under both keys.
        assertEquals("official", FmStorageManager.read(app, "FEMASAPP_APK_CHANNEL"));
        assertEquals("official", FmStorageManager.read(app, "APK_CHANNEL"));
        // A Share plugin can be created, so the Application registered it with the hybrid
        // container.
        assertNotNull(HybridXManager.getInstance().createPlugin("Share"));
        // FEMASAPP_DEBUG is on in the manifest, and reaches push too.
        assertTrue(FemasPushApi.getInstance().isEnableDebug());
        // No Countly key was configured, so Countly has not started.
        assertFalse(Countly.sharedInstance().isInitialized());

        // Passing a key through init starts it.
        FemasBaseApi.getInstance().init(app, new FmBaseConfig.Builder().countlyKey("app-key").build());
        assertTrue(Countly.sharedInstance().isInitialized());
        // Later tests share this JVM: Countly's fixed server must not be reached from them.
        Countly.sharedInstance().halt();
        java.lang.reflect.Field countlyEnabled = FemasBaseApi.class.getDeclaredField("countlyEnabled");
        countlyEnabled.setAccessible(true);
        countlyEnabled.set(FemasBaseApi.getInstance(), false);
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeingGoesOn() throws Exception {
        // Collects every action heard, so the check below proves exactly one AGREE_APP_RULE
        // broadcast.
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        FmBroadcastManager.listen(app, new String[]{"AGREE_APP_RULE"}, receiver);
        // No consent is saved, so the splash shows the policy dialog instead of moving on.
        LauncherActivity splash = launch(app, null).get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog);
        assertTrue(dialog.isShowing());
        // Its 《…》 links open the agreement and privacy pages shipped in the assets.
        Spanned header = (Spanned) ((TextView) dialog.findViewById(R.id.f_dialog_header)).getText();
        List<String> pages = new ArrayList<>();
        // Clicks each link in span order; each click starts an activity whose uri extra names an
        // asset page, which is read as UTF-8 and checked for the title text that its kind should
        // carry.
        for (ClickableSpan link : header.getSpans(0, header.length(), ClickableSpan.class)) {
            link.onClick(dialog.findViewById(R.id.f_dialog_header));
            String page = shadowOf(splash).getNextStartedActivity().getStringExtra("uri");
            try (java.io.InputStream in = app.getAssets().open(page)) {
                pages.add(page + " " + new String(in.readAllBytes(), "UTF-8").contains(page.startsWith("agreement") ? "服务协议" : "隐私政策"));
            }
        }
        // Joining name and check into one string lets one equals prove both links exist, in this
        // order, each with its title, as in agreement.html true.
        assertEquals(List.of("agreement.html true", "privacy.html true"), pages);
        // The positive button agrees.
        dialog.findViewById(R.id.f_dialog_positive).performClick();
        // Lets work posted by the click run.
        runFor(10);

        // Consent is now saved.
        assertTrue(PolicyDialog.checkPolicyRule(app));
        assertEquals(List.of("AGREE_APP_RULE"), received);
        // On a first launch the next screen is the guide, not the main page.
        assertEquals(FmUserGuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Unregisters so the receiver does not hear broadcasts from later tests in this JVM.
        FmBroadcastManager.unregisterReceiver(app, receiver);
    }

    @Test
    @SuppressWarnings("removal")
    public void refusingTheConsentEndsTheApp() {
        // A fresh launch with no saved consent, so the latest dialog is the policy dialog.
        launch(app, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException carrying the status, so the refusal
        // can be seen without the JVM stopping; checkPermission allows everything else, including
        // putting the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        String exit = null;
        try {
            // The negative button refuses.
            dialog.findViewById(R.id.f_dialog_negative).performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests run without this manager, whether or not the
            // click exited.
            System.setSecurityManager(previous);
        }
        // null here would mean the refusal did not exit; the status must be 0.
        assertEquals("exit 0", exit);
        // Refusing leaves no consent saved.
        assertFalse(PolicyDialog.checkPolicyRule(app));
    }

    @Test
    public void newVersionShowsTheGuideWhoseLastPageLeadsToTheMainPage() throws Exception {
        // Consent is saved but the version is empty, so the guide comes first.
        agreedBefore(false);
        LauncherActivity splash = launch(app, null).get();
        // Extra looper time before the guide starts.
        runFor(600);
        Intent guideIntent = nextStarted(splash);
        // The guide is started with three image ids.
        assertEquals(3, guideIntent.getIntArrayExtra("image_res_ids").length);

        // The guide is built from the very intent the splash started.
        FmUserGuideActivity guide = Robolectric.buildActivity(FmUserGuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.f_view_pager);
        // Jumps to the last of the three pages without animation.
        pager.setCurrentItem(2, false);
        // The finish button stays hidden; the last image ends the guide instead.
        assertEquals(View.GONE, guide.findViewById(R.id.f_finish_button).getVisibility());
        lastGuidePage(pager).performClick();
        assertTrue(guide.isFinishing());

        // Hands the guide's result to the splash as onActivityResult; receiveResult matches the
        // intent to the splash's earlier request, so it must be that same intent.
        shadowOf(splash).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        // After the guide the splash opens the main page.
        assertEquals(FmHybridActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void fetchedAdShowsOnTheNextLaunchWithCountdownAndSkip() throws Exception {
        // Consent and version are saved, so no guide takes the screen.
        agreedBefore(true);
        // One ad: id 7, a picture served by LocalServer, a link and 5 seconds.
        server.adJson = "{\"data\":[{\"id\":\"7\",\"picUrl\":\"" + LocalServer.BASE + "ad.png\",\"link\":\"https://ad\",\"duration\":5}]}";
        // This launch only fetches the ad and saves it; the ad shows on the next launch.
        launch(app, null);
        // The fetch runs off the main thread, so this waits for the saved duration.
        await(() -> FmStorageManager.getFmSharedPreferences(app).getInt("femasAdDuration", 0) == 5);
        assertEquals(LocalServer.BASE + "ad.png", FmStorageManager.getFmSharedPreferences(app).getString("femasAdUrl", ""));
        assertEquals("https://ad?id=7", FmStorageManager.getFmSharedPreferences(app).getString("femasAdHref", ""));

        // Second launch: the saved ad shows.
        LauncherActivity next = launch(app, null).get();
        TextView skip = next.findViewById(R.id.f_skip_view);
        await(() -> skip.getVisibility() == View.VISIBLE);
        // The countdown starts from the saved 5 seconds.
        assertTrue(skip.getText().toString().startsWith("5s "));
        assertEquals(View.VISIBLE, next.findViewById(R.id.f_ad_image_view).getVisibility());
        // 1600 ms more of looper time moves it to 4s.
        runFor(1600);
        assertTrue(skip.getText().toString().startsWith("4s "));
        // Skip leaves the ad at once and opens the main page.
        skip.performClick();
        assertEquals(FmHybridActivity.class.getName(), nextStarted(next).getComponent().getClassName());

        // A tap on the ad opens its href in the container and stops the countdown; the main page
        // opens once the ad page closes.
        LauncherActivity third = launch(app, null).get();
        TextView thirdSkip = third.findViewById(R.id.f_skip_view);
        await(() -> thirdSkip.getVisibility() == View.VISIBLE);
        // Tapping the image opens the href in the hybrid container's RemoteActivity.
        third.findViewById(R.id.f_ad_image_view).performClick();
        Intent adPage = nextStarted(third);
        assertEquals(RemoteActivity.class.getName(), adPage.getComponent().getClassName());
        assertEquals("https://ad?id=7", adPage.getStringExtra("url"));
        // 6000 ms is longer than the 5-second duration, so unchanged text shows the countdown
        // stopped.
        String countdown = thirdSkip.getText().toString();
        runFor(6000);
        assertEquals(countdown, thirdSkip.getText().toString());
        // Drops the main pages that the earlier launches' own countdowns opened.
        while (shadowOf(third).getNextStartedActivity() != null) {
            // Runs tasks due now between drains.
            runFor(0);
        }
        // The ad page closing without a result, as Back would, lets the splash go on to the main
        // page.
        shadowOf(third).receiveResult(adPage, Activity.RESULT_CANCELED, null);
        assertEquals(FmHybridActivity.class.getName(), nextStarted(third).getComponent().getClassName());
    }

    @Test
    public void linkConfigItemPickedByWeightReachesTheMainPage() throws Exception {
        // Consent and version are saved, so the splash goes straight to the link config.
        agreedBefore(true);
        LauncherActivity splash = launch(app, null).get();
        // Time for the fetch and the wait before the main page.
        runFor(1100);
        String params = nextStarted(splash).getStringExtra("params");
        // The default linkJson has push-a at weight 0 and push-b at weight 4; the weight-0 item
        // never wins, so the params carry push-b, its query-b and the cfg config url. params is
        // also the failure message, showing what came through.
        assertTrue(params, params.contains("push-b") && params.contains("query-b") && params.contains("cfg"));
        assertFalse(params.contains("push-a"));
    }

    @Test
    public void slowLinkConfigKeepsTheScreenLiveAndBackLeavesNoMainPage() throws Exception {
        agreedBefore(true);
        // LocalServer holds back the link config's headers for 4 seconds.
        server.linkDelayMillis = 4000;
        LauncherActivity splash = launch(app, null).get();
        // runFor(1100) must return in under 2.5 s of real time, so the main thread does not wait
        // out the slow reply.
        long start = System.nanoTime();
        runFor(1100);
        assertTrue(System.nanoTime() - start < 2_500_000_000L);
        // The main page opens without the slow config.
        assertEquals(FmHybridActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // Back during the wait before the main page: the closed splash opens nothing.
        server.linkDelayMillis = 0;
        // Launched with no delay this time.
        ActivityController<LauncherActivity> closed = launch(app, null);
        // Back during the wait, then the rest of the lifecycle as the system would run it.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        // Looper time, a real pause for any background reply, then looper time again, so any late
        // callback has had its chance to start something.
        runFor(1100);
        Thread.sleep(300);
        runFor(100);
        // The destroyed splash started nothing.
        assertEquals(null, shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void mainPageOpensTheRouteWithVersionInfo() throws Exception {
        agreedBefore(true);
        // The uri extra names a route.
        LauncherActivity splash = launch(app, "trade").get();
        runFor(1100);
        Intent main = nextStarted(splash);
        // The route becomes a hash route on index.html.
        assertEquals("index.html#/trade", main.getStringExtra("uri"));
        // options is JSON marking this page as the main one.
        assertTrue(main.getStringExtra("options").contains("\"isMainPage\":true"));

        FmHybridActivity page = Robolectric.buildActivity(FmHybridActivity.class, main).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Loaded from the app's assets.
        assertEquals("file:///android_asset/index.html#/trade", shadowOf(webView).getLastLoadedUrl());
        String params = ((org.skylark.hybridx.views.HxWebView) webView).getParams();
        // The page's params carry the app version and the route; params is also the failure
        // message.
        assertTrue(params, params.contains("1.0.0") && params.contains("/trade"));
    }
}

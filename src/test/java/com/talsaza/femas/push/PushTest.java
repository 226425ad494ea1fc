/*
 * Runs the push module end to end under Robolectric: supplier registration gated on the agreement
 * broadcast, Push plugin actions called through a bare HxWebView, notification arrival and tap
 * routing, pass-through payloads, debug logging, and batched log lines written to a file. Supplier
 * state is observed in the SharedPreferences files each supplier writes (jpush_sdk, tpns_sdk,
 * getui_sdk) and in FmStorageManager keys. setUp turns debug logging off before every test, and
 * start() switches the active supplier, so later calls in a test go to whichever supplier was
 * started last.
 */
package com.talsaza.femas.push;

import static android.os.Looper.getMainLooper;
import static com.talsaza.femas.push.PushTestSupport.idle;
import static com.talsaza.femas.push.PushTestSupport.jpush;
import static com.talsaza.femas.push.PushTestSupport.listenPush;
import static com.talsaza.femas.push.PushTestSupport.runGetuiIntents;
import static com.talsaza.femas.push.PushTestSupport.start;
import static com.talsaza.femas.push.PushTestSupport.tpns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.meizu.cloud.pushsdk.base.BatchSender;
import com.talsaza.femas.common.activity.FmHybridActivity;
import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.push.activity.FmNotifyActivity;
import com.talsaza.femas.push.api.FemasPushApi;
import com.talsaza.femas.push.receiver.GTPushReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.skylark.hybridx.views.HxWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import push.PushLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private NotificationManager notifications;
    private HxWebView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Debug logging is reset here so that debugLog starts each test returning -1.
        FemasPushApi.getInstance().enableDebug(app, false);
    }

    /**
     * A plain Activity hosts a new HxWebView; answers are read only from the shadow's last
     * evaluated script, so each call's result must be checked before the next call.
     */
    private void openPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new HxWebView(activity);
        activity.setContentView(page);
    }

    /**
     * Every call uses callback id "cb" and idles the looper, so the action has completed by the
     * time this returns.
     */
    private void call(String action, String content) {
        page.exec("Push", action, content, "cb");
        idle();
    }

    @Test
    public void eachSupplierRegistersOnlyAfterTheAgreement() {
        for (String supplier : new String[]{"jpush", "tpns", "getui"}) {
            // The token is cleared before each supplier, so the empty check cannot pass or fail
            // because of the previous supplier.
            FmStorageManager.setItem(app, "push_register_token", "");
            start(app, supplier, false);
            // Getui registration goes through intents that only runGetuiIntents executes; without
            // that call its token would stay empty.
            runGetuiIntents(app);
            assertEquals(supplier, "", FmStorageManager.read(app, "push_register_token"));

            FmBroadcastManager.send(app, "AGREE_APP_RULE", null);
            idle();
            runGetuiIntents(app);
            // A registered token is expected to be 32 characters long.
            assertEquals(supplier, 32, FmStorageManager.read(app, "push_register_token").length());
        }
    }

    @Test
    public void pageReadsNotificationStateAndOpensItsSettings() {
        openPage();
        shadowOf(notifications).setNotificationsEnabled(false);
        // Action 1001 answers "OFF" or "ON" following the shadow's notifications-enabled flag.
        call("1001", "");
        assertEquals("window.onHybridCallback && window.onHybridCallback(\"cb\",true,\"OFF\")",
                shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(notifications).setNotificationsEnabled(true);
        call("1001", "");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("true,\"ON\")"));

        // Action 1002 opens the app notification settings, passing the package in the APP_PACKAGE
        // extra on current versions.
        call("1002", "");
        Intent settings = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Below Android 8.0 the same screen is asked for, by the extras those versions read.
        org.robolectric.util.ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            call("1002", "");
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        settings = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
    }

    @Test
    public void accountAndTagActionsReachTheChosenSupplier() {
        openPage();
        start(app, "jpush", true);
        // Codes 1003, 1005, 1004 and 1006 bind an account, set tags, unbind, and remove tags; for
        // JPush the account becomes the alias, and after unbinding and deleting "vip" neither key
        // is left.
        call("1003", "[{\"account\":\"u1\",\"account_type\":0}]");
        call("1005", "[\"vip\",\"gold\"]");
        SharedPreferences jpush = app.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
        assertEquals("u1", jpush.getString("alias", null));
        assertEquals(Set.of("vip", "gold"), jpush.getStringSet("tags", null));
        call("1004", "");
        call("1006", "vip");
        assertFalse(jpush.contains("alias") || jpush.contains("tags"));

        start(app, "tpns", true);
        // TPNS stores accounts by type: account_type 2 lands in account_2 and plain "13800" in
        // account_0; deleting ["vip"] leaves {gold}, the typed unbind removes only account_2, an
        // empty 1006 clears the tags, and an empty 1004 then removes account_0.
        call("1003", "[{\"account\":\"u1\",\"account_type\":2}]");
        call("1003", "13800");
        call("1005", "[\"vip\",\"gold\"]");
        call("1006", "[\"vip\"]");
        SharedPreferences tpns = app.getSharedPreferences("tpns_sdk", Context.MODE_PRIVATE);
        assertEquals("u1", tpns.getString("account_2", null));
        assertEquals("13800", tpns.getString("account_0", null));
        assertEquals(Set.of("gold"), tpns.getStringSet("tags", null));
        call("1004", "[{\"account\":\"u1\",\"account_type\":2}]");
        call("1006", "");
        assertFalse(tpns.contains("account_2") || tpns.contains("tags"));
        call("1004", "");
        assertFalse(tpns.contains("account_0"));

        start(app, "getui", true);
        // Getui accepts plain strings for alias and tag, and an unbind array naming u9 removes the
        // alias.
        call("1003", "u9");
        call("1005", "vip");
        SharedPreferences getui = app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        assertEquals("u9", getui.getString("alias", null));
        assertEquals(Set.of("vip"), getui.getStringSet("tags", null));
        call("1004", "[{\"account\":\"u9\",\"account_type\":0}]");
        assertFalse(getui.contains("alias"));
    }

    @Test
    public void arrivingNotificationIsBroadcast() throws Exception {
        List<String> received = listenPush(app);
        // The arrival broadcast's extras must be forwarded to listeners with isClick false.
        app.sendBroadcast(jpush(app, "arrived").putExtra("extras", "{\"type\":2,\"uri\":\"index.html#/news\"}"));
        idle();
        JSONObject message = new JSONObject(received.get(0));
        assertEquals(2, message.getInt("type"));
        assertEquals("index.html#/news", message.getString("uri"));
        assertFalse(message.getBoolean("isClick"));
    }

    @Test
    public void tappedNotificationOpensItsPageThenTheLauncher() throws Exception {
        // params is a JSON string nested in custom_content, hence the double escaping; the page
        // must receive it as {"id":7}.
        app.sendBroadcast(tpns(app, "notification").putExtra("title", "News").putExtra("content", "Open me")
                .putExtra("custom_content", "{\"uri\":\"index.html#/news\",\"params\":\"{\\\"id\\\":7}\"}"));
        idle();
        // Sending the shown notification's content intent stands for the user's tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        idle();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FmNotifyActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        FmNotifyActivity notify = Robolectric.buildActivity(FmNotifyActivity.class, open).create().get();
        ShadowActivity.IntentForResult h5 = shadowOf(notify).getNextStartedActivityForResult();
        assertEquals(FmHybridActivity.class.getName(), h5.intent.getComponent().getClassName());
        assertEquals("index.html#/news", h5.intent.getStringExtra("uri"));
        assertEquals("{\"id\":7}", h5.intent.getStringExtra("params"));

        // Once the H5 page returns RESULT_OK, the notify activity must start the launcher and
        // finish.
        shadowOf(notify).receiveResult(h5.intent, Activity.RESULT_OK, null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(notify).getNextStartedActivity().getComponent());
        assertTrue(notify.isFinishing());
    }

    @Test
    public void passThroughMessagesAreBroadcastOrShown() {
        List<String> received = listenPush(app);
        // The payload arrives as bytes at GTPushReceiver run as a service, and listeners must
        // receive it as the string {"k":1}.
        Intent data = new Intent(app, GTPushReceiver.class).putExtra("action", "payload")
                .putExtra("payload", "{\"k\":1}".getBytes());
        Robolectric.buildService(GTPushReceiver.class, data).create().startCommand(0, 1);
        idle();
        assertEquals(List.of("{\"k\":1}"), received);

        // TPNS text whose content is JSON with a title is shown under that title with the inner
        // content as text.
        app.sendBroadcast(tpns(app, "text").putExtra("content", "{\"title\":\"Rates\",\"content\":\"Up 2%\"}"));
        idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Rates", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Up 2%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void debugLoggingFollowsTheSwitch() {
        start(app, "getui", true);
        // debugLog returns -1 while debug is off and a non-negative value once on; setTag through
        // getui must then log under tag "a" with the "[GT-PUSH]: " prefix.
        assertEquals(-1, PushLog.debugLog("PushTest", "off"));
        FemasPushApi.getInstance().enableDebug(app, true);
        FemasPushApi.getInstance().setTag(app, "vip");
        assertTrue(PushLog.debugLog("PushTest", "on") >= 0);
        assertTrue(ShadowLog.getLogsForTag("a").stream().anyMatch(log -> log.msg.startsWith("[GT-PUSH]: ")));
        FemasPushApi.getInstance().enableDebug(app, false);
        assertEquals(-1, PushLog.debugLog("PushTest", "off"));
    }

    @Test
    public void queuedMeizuLogLinesReachTheFile() throws Exception {
        File file = new File(app.getFilesDir(), "logs/push.log");
        // BatchSender holds lines back: nothing is on disk after a plain idle(), and only after 2
        // s of looper time are both lines written as time, tag and message joined by spaces.
        BatchSender sender = new BatchSender(getMainLooper(), file.getPath());
        sender.send("01-01 10:00", "Push", "first");
        sender.send("01-01 10:01", "Push", "second");
        idle();
        assertFalse(file.exists());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("01-01 10:00 Push first", "01-01 10:01 Push second"), Files.readAllLines(file.toPath()));
    }
}

/*
 * Covers the less common push paths: an unknown supplier name, deep links into FmNotifyActivity
 * with and without a page, JPush vendor-channel taps and ROM-type commands, and TPNS text messages
 * without a usable title. It relies on PushTestSupport to start a supplier, build supplier intents
 * and drain the main looper; broadcasts are sent first and only delivered when idle() runs.
 */
package com.talsaza.femas.push;

import static com.talsaza.femas.push.PushTestSupport.idle;
import static com.talsaza.femas.push.PushTestSupport.jpush;
import static com.talsaza.femas.push.PushTestSupport.start;
import static com.talsaza.femas.push.PushTestSupport.tpns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.push.activity.FmNotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushBranchesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only create() is run; the assertions read what the activity started during that stage.
     */
    private FmNotifyActivity openNotify(Intent intent) {
        return Robolectric.buildActivity(FmNotifyActivity.class, intent).create().get();
    }

    @Test
    public void anUnknownSupplierIsRefused() {
        // An empty supplier name must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> start(app, "", true));
    }

    @Test
    public void aLinkWithoutUriTakesThePageConfiguredForItsTypeOrGoesHome() {
        // The link must resolve to FmNotifyActivity; type 1 maps to "index.html#/message", while
        // type 99 has no page, so the launch activity is started and the notify activity finishes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://femas/FmNotifyActivity?type=1"));
        assertEquals(FmNotifyActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ShadowActivity byType = shadowOf(openNotify(link));
        assertEquals("index.html#/message", byType.getNextStartedActivityForResult().intent.getStringExtra("uri"));

        FmNotifyActivity unknown = openNotify(new Intent(Intent.ACTION_VIEW, Uri.parse("app://femas/FmNotifyActivity?type=99")));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(unknown).getNextStartedActivity().getComponent());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aJpushVendorChannelTapCarriesThePageInItsExtras() {
        start(app, "jpush", true);
        Intent tap = new Intent(app, FmNotifyActivity.class)
                .putExtra("JMessageExtra", "{\"msg_id\":5,\"n_extras\":{\"uri\":\"index.html#/fund\",\"options\":\"{}\"}}");
        Intent h5 = shadowOf(openNotify(tap)).getNextStartedActivityForResult().intent;
        assertEquals("index.html#/fund", h5.getStringExtra("uri"));
        assertEquals("{}", h5.getStringExtra("options"));
    }

    @Test
    public void jpushVendorTokenCommandRecordsTheRomType() {
        Bundle huawei = new Bundle();
        // Command 10000 with platform 2 stores "huawei"; platform 7 then resets the value to "",
        // and the later 2008 command carrying platform 2 must not bring "huawei" back.
        huawei.putInt("platform", 2);
        app.sendBroadcast(jpush(app, "command").putExtra("cmd", 10000).putExtra("extra", huawei));
        idle();
        assertEquals("huawei", FmStorageManager.read(app, "push_rom_type"));

        Bundle unlisted = new Bundle();
        unlisted.putInt("platform", 7);
        app.sendBroadcast(jpush(app, "command").putExtra("cmd", 10000).putExtra("extra", unlisted));
        // Both broadcasts are sent before a single idle(), so they are delivered in send order.
        app.sendBroadcast(jpush(app, "command").putExtra("cmd", 2008).putExtra("extra", huawei));
        idle();
        assertEquals("", FmStorageManager.read(app, "push_rom_type"));
    }

    @Test
    public void tencentPlainTextIsShownUnderItsTitleOrAsNotice() {
        app.sendBroadcast(tpns(app, "text").putExtra("title", "Rates").putExtra("content", "plain words"));
        app.sendBroadcast(tpns(app, "text").putExtra("content", "{\"content\":\"no title key\"}"));
        // Three broadcasts but only two notifications are expected: the one with no content shows
        // nothing, and JSON content without a title key is shown as raw text under the default
        // title.
        app.sendBroadcast(tpns(app, "text"));
        idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, shown.size());
        Map<String, String> titleByText = new HashMap<>();
        for (Notification n : shown) {
            titleByText.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertEquals("Rates", titleByText.get("plain words"));
        assertEquals("通知", titleByText.get("{\"content\":\"no title key\"}"));
    }
}

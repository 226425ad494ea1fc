/*
 * Checks in one long test how the container handles sendObmEvent types and the other host-facing
 * calls. A listener set on HSOBMManager before the page opens records login, business and logout
 * events in order. Jump events load a URL either at once or behind a wait box that closes on its
 * own, and logSuccess sets the stored video log status. The remaining calls open a browser, answer
 * the mini-program call with code -1, push a host event into the page and finish the activity.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.wellebex.obmbase.inetrfaces.ObmEventListener;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.obmbase.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Host events and navigation. */
@RunWith(RobolectricTestRunner.class)
public class ObmEventsTest {

    @Test
    public void hostEventsAndNavigation() throws Exception {
        final List<String> heard = new ArrayList<>();
        // The listener is set before ObmPage.open, and each event appends one string, so the list
        // shows both which listener ran and in what order.
        HSOBMManager.setEventListener(new ObmEventListener() {
            public void loginListener(JSONObject o) { heard.add("login:" + o.optString("userId")); }
            public void logoutListener(JSONObject o) { heard.add("logout:" + o.optString("userId")); }
            public void businessListener(JSONObject o) { heard.add("business:" + o.optString("bizType")); }
        });
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);

        JSONObject body = ObmPage.reply(page.call("sendObmEvent", "{\"eventType\":\"login\",\"userId\":\"u9\"}"))
                .getJSONObject("body");
        assertEquals("0", body.getJSONObject("info").getString("error_code"));
        // A login event also makes its userId the OBM user's, readable afterwards through
        // HSOBMManager.getObmUser.
        assertEquals("u9", HSOBMManager.getObmUser().getString("userId"));
        page.call("sendObmEvent", "{\"eventType\":\"business\",\"bizType\":\"open\"}");
        page.call("sendObmEvent", "{\"eventType\":\"logout\",\"userId\":\"u9\"}");
        assertEquals("[login:u9, business:open, logout:u9]", heard.toString());

        // With progress "0" the jump loads the URL straight away; with "1", as below, a wait
        // dialog shows first.
        page.call("sendObmEvent", "{\"eventType\":\"jump\",\"url\":\"http://127.0.0.1:1/next.html\",\"progress\":\"0\"}");
        assertEquals("http://127.0.0.1:1/next.html", shadowOf(page.webView).getLastLoadedUrl());
        page.call("sendObmEvent", "{\"eventType\":\"jump\",\"url\":\"http://127.0.0.1:1/b.html\",\"progress\":\"1\"}");
        Dialog wait = ShadowDialog.getLatestDialog(); // the wait box shows, then closes itself
        assertTrue(wait.isShowing());
        // Eight seconds of main-looper time gives the wait box enough time to close on its own.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(wait.isShowing());
        page.call("sendObmEvent", "{\"eventType\":\"logSuccess\"}");
        assertEquals("1", SharedPreferencesUtils.getParam(page.activity, "videoLogStatus", ""));

        page.call("openInBrowser", "{\"url\":\"http://127.0.0.1:1/terms\"}");
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/terms", view.getDataString());

        JSONObject wechat = ObmPage.reply(page.call("openWechatMiniProgram",
                "{\"appId\":\"wx1\",\"wechatMmId\":\"gh_1\",\"path\":\"pages/a\"}"))
                .getJSONObject("body").getJSONObject("data");
        assertEquals("-1", wechat.getString("code"));

        HSOBMManager.sendEvent("hostNotice", "{\"n\":1}");
        ObmPage.idle();
        // The event param reaches the page as an escaped JSON string inside fireEvent, so its
        // inner quotes appear backslash-escaped in the script.
        assertTrue(page.lastScript().contains("fireEvent(\"hostNotice\",\"{\\\"n\\\":1}\")"));

        page.call("closeWin", "{}");
        assertTrue(page.activity.isFinishing());
        // A second page is opened because the first one is already finishing after closeWin, so
        // closeApp is checked on its own.
        ObmPage other = ObmPage.open("http://127.0.0.1:1/index.html", null);
        other.call("closeApp", "{}");
        assertTrue(other.activity.isFinishing());
    }
}

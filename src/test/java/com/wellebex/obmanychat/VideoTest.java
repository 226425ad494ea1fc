/*
 * Checks the video calls that a page makes through ObmPage: which activity each call starts, what
 * answer the page gets, and that the screen finishes. A call starts an activity; screen takes that
 * intent, checks its class and builds the activity; the test then hangs up on the screen or calls
 * logoutVideo, and answer reads body.data from the script the page got. Settings given to
 * setVideoOperator are kept and come back in a later initVideo answer.
 */
package com.wellebex.obmanychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.obmanychat.video.TwoVideoActivity;
import com.wellebex.obmbase.ObmPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.vendor.VendorSessionActivity;

/** initVideo of each type, initShiTongTwoVideo, setVideoOperator and logoutVideo. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Parses the page's reply script and returns its body.data object; the result field inside it
     * is itself a JSON string.
     */
    private static JSONObject answer(String script) throws Exception {
        return ObmPage.reply(script).getJSONObject("body").getJSONObject("data");
    }

    /**
     * Fails unless the next activity started from the page is of the given class, then sets up
     * that activity with the same intent.
     */
    private static <T extends Activity> T screen(ObmPage page, Class<T> type) {
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The first view under view whose text contains text (buttons included). */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Searches children in index order, depth first, so the first match in that order wins;
        // returns null when nothing matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The answer to a hang-up reaches the page only after ObmPage.idle, and is read back with
     * page.lastScript.
     */
    private static void hangUp(Activity screen) {
        ((Button) find(screen.getWindow().getDecorView(), "挂断")).performClick();
        ObmPage.idle();
    }

    @Test
    public void anyChatCallRunsInTwoVideoActivityWithTheOperatorConfig() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // The operator is set before initVideo; its roomId shows up later in the hang-up answer.
        page.call("setVideoOperator", "{\"type\":\"0\",\"roomId\":\"room-8\"}");
        page.call("initVideo", "{\"type\":\"0\",\"userName\":\"u1\"}");
        TwoVideoActivity call = screen(page, TwoVideoActivity.class);
        // Delivered straight to ObmAnychatReceiver with the call screen as context: "12,3" is
        // shown as 12 KB/s down and 3 KB/s up.
        Intent speeds = new Intent("obmanychatBroadcast").putExtra("type", "netWorkSpeed").putExtra("speeds", "12,3");
        new com.wellebex.obmanychat.utils.ObmAnychatReceiver().onReceive(call, speeds);
        assertTrue(find(call.relativeLayout, "下行12KB/s 上行3KB/s") != null);
        hangUp(call);
        JSONObject hungUp = answer(page.lastScript());
        // A hang-up answers code 5; logoutVideo below answers code 4.
        assertEquals("5", hungUp.getString("code"));
        JSONObject given = new JSONObject(hungUp.getString("result"));
        assertEquals("u1", given.getString("userName"));
        assertEquals("room-8", given.getString("roomId"));
        // Only the length of videoLogTime is checked: 14 characters.
        assertEquals(14, given.getString("videoLogTime").length());
        assertTrue(call.isFinishing());

        // A second call made after the first screen finished opens a new TwoVideoActivity with the
        // new userName.
        page.call("initVideo", "{\"type\":\"0\",\"userName\":\"u2\"}");
        call = screen(page, TwoVideoActivity.class);
        JSONObject ended = answer(page.call("logoutVideo", "{}"));
        assertEquals("4", ended.getString("code"));
        assertEquals("u2", new JSONObject(ended.getString("result")).getString("userName"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void otherVideoTypesRunTheVendorSessionAndAnswer() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Types 2 and 1 run VendorSessionActivity instead of TwoVideoActivity, and logoutVideo
        // ends each of them.
        for (String type : new String[]{"2", "1"}) {
            page.call("initVideo", "{\"type\":\"" + type + "\",\"userName\":\"v" + type + "\"}");
            Activity session = screen(page, VendorSessionActivity.class);
            JSONObject ended = answer(page.call("logoutVideo", "{}"));
            assertEquals("4", ended.getString("code"));
            assertEquals("v" + type, new JSONObject(ended.getString("result")).getString("userName"));
            assertTrue(session.isFinishing());
        }
        page.call("initShiTongTwoVideo", "{\"userName\":\"s1\",\"serverIp\":\"127.0.0.1\",\"port\":\"9000\"}");
        Activity session = screen(page, VendorSessionActivity.class);
        hangUp(session);
        JSONObject hungUp = answer(page.lastScript());
        assertEquals("5", hungUp.getString("code"));
        // serverIp and port come back in server, joined by a colon.
        assertEquals("127.0.0.1:9000", new JSONObject(hungUp.getString("result")).getString("server"));
    }

    @Test
    public void shiTongWithoutServerIsAConfigError() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Without serverIp, the answer comes back at once with code 2 and status 6, and no screen
        // is started.
        JSONObject wrong = answer(page.call("initShiTongTwoVideo", "{\"userName\":\"s1\"}"));
        assertEquals("2", wrong.getString("code"));
        assertEquals("配置不正确", wrong.getString("info"));
        assertEquals("6", wrong.getString("status"));
        assertEquals(null, shadowOf(page.activity).getNextStartedActivity());
    }
}

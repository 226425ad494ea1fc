/*
 * Drives the bridge of an open OBM container through ObmPage, calling native methods as the page
 * would and checking the reply scripts it gets back. One test sets values on HSOBMManager before
 * the page opens and checks that each info call returns them with the keep flag set. Another
 * checks the error codes for an unknown method and for params that are not JSON. The third starts
 * both card recognitions and checks that each card result answers the callback id of its own call,
 * even after a later unrelated call.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.activity.BankCardHhActivity;
import com.wellebex.obmbase.util.HSOBMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The info calls and the bridge's own rules. */
@RunWith(RobolectricTestRunner.class)
public class ObmBridgeTest {

    /**
     * Parses the reply out of a page script and returns body.data; it throws if the script holds
     * no reply or the body has no data object.
     */
    private static JSONObject data(String script) throws Exception {
        return ObmPage.reply(script).getJSONObject("body").getJSONObject("data");
    }

    @Test
    public void infoCallsAnswerThePage() throws Exception {
        // These values must be set before the page opens so the replies below can return them; the
        // device id is itself a JSON string, so the last check parses it a second time.
        HSOBMManager.setPackageName("com.host.app");
        HSOBMManager.setDeviceId("{\"ctp_app_sys_info\":\"collected\"}");
        HSOBMManager.setObmUser(new JSONObject().put("userId", "u1"));
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);

        JSONObject reply = ObmPage.reply(page.call("getAppPackageName", "{}"));
        assertEquals("cb-getAppPackageName", reply.getString("id"));
        assertTrue(reply.getBoolean("keep"));
        assertEquals("com.host.app", reply.getJSONObject("body").getJSONObject("data").getString("packageName"));
        assertEquals("1.0.0", data(page.call("getAppVersion", "{}")).getString("AppVersion"));
        assertEquals("u1", data(page.call("getOBMuser", "{}")).getString("userId"));
        JSONObject sys = data(page.call("getSysInfo", "{}"));
        assertEquals(page.activity.getPackageName(), sys.getString("packageName"));
        // getSysInfo also leaves its answer in the static LightJSAPI.sysInfo, which must match the
        // data sent to the page exactly.
        assertEquals(sys.toString(), LightJSAPI.sysInfo);
        // An empty params string is still accepted for getDeviceId, while non-JSON text fails in
        // the next test.
        reply = ObmPage.reply(page.call("getDeviceId", ""));
        assertTrue(reply.getBoolean("keep"));
        assertEquals("collected", new JSONObject(reply.getJSONObject("body").getJSONObject("data")
                .getString("deviceId")).getString("ctp_app_sys_info"));
    }

    @Test
    public void unknownMethodAndBadParamsFailWithTheirCodes() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        JSONObject info = ObmPage.reply(page.call("noSuchCall", "{}")).getJSONObject("body").getJSONObject("info");
        assertEquals("10001", info.getString("error_code"));
        assertEquals("接口不存在", info.getString("error_message"));
        assertEquals("noSuchCall", info.getString("error_extinfo"));
        // A known method given params that are not JSON fails with its own code, 10002, not the
        // unknown-method code.
        info = ObmPage.reply(page.call("getDeviceId", "not json")).getJSONObject("body").getJSONObject("info");
        assertEquals("10002", info.getString("error_code"));
    }

    @Test
    public void cardRecognitionsStartAndAnswerTheirOwnCall() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("idCardRecognition", "{\"idcardType\":\"1\",\"ocrConfig\":\"2\"}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        page.call("bankCardRecognition", "{}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(BankCardHhActivity.class.getName(), started.getComponent().getClassName());

        // This unrelated call comes in between so that each card result must go to the callback id
        // saved by its own recognition call, not to the latest call.
        page.call("getDeviceId", "{}");
        LightJSAPI.getInstance().sendIDCard(new JSONObject().put("type", 1));
        ObmPage.idle();
        assertEquals("cb-idCardRecognition", ObmPage.reply(page.lastScript()).getString("id"));
        LightJSAPI.getInstance().sendBankCard(new JSONObject().put("type", 1));
        ObmPage.idle();
        assertEquals("cb-bankCardRecognition", ObmPage.reply(page.lastScript()).getString("id"));
    }
}

/*
 * Exercises faceVerify for each whichCompany value and the FaceLivenessExpActivity checks behind
 * it, with the face API's base URL pointed at a local MockWebServer through manifest metadata.
 * Responses are enqueued in the order the requests are made: a token first, then one verify for
 * each capture. A page call starts a screen for each vendor; the test builds that screen from the
 * started intent, drives it, and waits for the outcome by polling, either for the page's next
 * answer through nextAnswer or for the app's next broadcast through lastFaceBroadcast. Polling is
 * needed because the HTTP calls complete some time after the call that started them.
 */
package com.wellebex.obmbaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.l.c_2;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbase.ObmPage;
import com.wellebex.obmbase.activity.ObmActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** faceVerify for each vendor, the Baidu licence refusal and what lies behind it. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    /**
     * Input for whichCompany 1, reused by the page tests and by startFaceCheck; appid and secret
     * become the token request's client id and client secret.
     */
    private static final String BAIDU = "{\"whichCompany\":\"1\",\"appid\":\"ak-1\",\"secret\":\"sk-1\","
            + "\"licence\":\"lic-1\",\"name\":\"张三\",\"idNo\":\"110101199001011234\"}";
    /**
     * A new server is created for each test and shut down in stop.
     */
    private MockWebServer server;

    @Before
    public void pointFaceApiAtLocalServer() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Without meta-data in the manifest the Bundle is null, and putString would then throw.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // Every face API request then goes to paths under this server's root, such as
        // /oauth/2.0/token.
        info.applicationInfo.metaData.putString(APIService.URL_SETTING, server.url("/").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Marks the page's last script, so that the next answer can be told from an equal one. */
    static String mark(ObmPage page) {
        // nextAnswer compares scripts with equals, so two equal answers in a row would otherwise
        // look like no answer; this no-op comment script becomes the new last script.
        page.webView.evaluateJavascript("/* seen */", null);
        return page.lastScript();
    }

    /** Waits for the page's next answer after the script it last had. */
    static JSONObject nextAnswer(ObmPage page, String before) throws Exception {
        // Up to 500 rounds, 10 ms apart: each round idles the main looper so posted callbacks
        // reach the page, then takes the first script that differs from before. A null before
        // makes any script count as new.
        for (int i = 0; i < 500; i++) {
            ObmPage.idle();
            String script = page.lastScript();
            if (script != null && !script.equals(before)) {
                return ObmPage.reply(script).getJSONObject("body").getJSONObject("data");
            }
            Thread.sleep(10);
        }
        // Thrown after about five seconds of sleeping with no new script.
        throw new AssertionError("no answer after " + before);
    }

    static void press(Activity screen, String label) {
        // Clicks the first Button whose text equals label exactly, then idles; nothing happens
        // when no such button exists.
        pressIn(screen.getWindow().getDecorView(), label);
        ObmPage.idle();
    }

    private static boolean pressIn(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            // performClick is true only when a click listener ran, so a button without a listener
            // lets the search go on.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressIn(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static HashMap<String, c_2> capture(String... keys) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // One 8x8 JPEG at quality 90, encoded without line breaks; every key gets its own c_2
        // built from the same encoded string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, c_2> images = new HashMap<>();
        for (String key : keys) {
            images.put(key, new c_2(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        }
        return images;
    }

    /**
     * Compares the answer's code, info and result fields as strings; an empty result is compared
     * as "".
     */
    private static void assertAnswer(JSONObject answer, String code, String info, String result) throws Exception {
        assertEquals(code, answer.getString("code"));
        assertEquals(info, answer.getString("info"));
        assertEquals(result, answer.getString("result"));
    }

    @Test
    public void baiduLicenceIsRefusedAndTheScoreComesFromBehindTheCheck() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Two responses for this test: the token, then the verify result with score 91.5.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"tok-1\",\"expires_in\":2592000}"));
        server.enqueue(new MockResponse().setBody("{\"error_code\":0,\"result\":{\"score\":91.5}}"));
        String before = page.call("faceVerify", BAIDU);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(ObmActivity.BAIDU_FACE_REQUEST_CODE, started.requestCode);
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, started.intent)
                .setup().get();

        // The first answer already reports the licence refusal, code 2 初始化失败, yet the token
        // request was sent and the screen finishes with RESULT_CODE.
        assertAnswer(nextAnswer(page, before), "2", "初始化失败", "");
        RecordedRequest token = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/oauth/2.0/token", token.getPath());
        // appid and secret from BAIDU travel as form fields in the token request body.
        assertTrue(token.getBody().readUtf8().contains("client_id=ak-1&client_secret=sk-1"));
        assertTrue(face.isFinishing());
        assertEquals(FaceLivenessExpActivity.RESULT_CODE, shadowOf(face).getResultCode());

        // No mark is needed here, because the success answer differs from the refusal before it.
        before = page.lastScript();
        // Completing the capture on the finishing screen still runs the verify and answers with
        // the score.
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "ok", new HashMap<>(),
                capture("src_0_0.62", "src_1_0.97"), 2);
        assertAnswer(nextAnswer(page, before), "1", "刷脸成功", "91.5");
        RecordedRequest verify = server.takeRequest(5, TimeUnit.SECONDS);
        // The access_token from the first response is appended to the verify path.
        assertEquals("/rest/2.0/face/v3/person/verify?access_token=tok-1", verify.getPath());
        JSONObject sent = new JSONObject(verify.getBody().readUtf8());
        assertEquals("张三", sent.getString("name"));
        assertEquals("110101199001011234", sent.getString("id_card_number"));
        // The verify body is JSON with name, id_card_number and a non-empty image.
        assertFalse(sent.getString("image").isEmpty());
    }

    @Test
    public void otherVendorsRunTheirCheckAndAnswer() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        String identity = "\"name\":\"李四\",\"idNo\":\"X-9\"}";
        // Companies 0, 2 and 3 each open VendorSessionActivity; pressing 完成 answers code 1, with
        // the given name in result.
        for (String company : new String[]{"0", "2", "3"}) {
            page.call("faceVerify", "{\"whichCompany\":\"" + company + "\"," + identity);
            // The mark is taken after the call, so the answer to the press is the next script.
            String before = mark(page);
            Intent screen = shadowOf(page.activity).getNextStartedActivity();
            Activity check = Robolectric.buildActivity(standin.vendor.VendorSessionActivity.class, screen)
                    .setup().get();
            press(check, "完成");
            JSONObject answer = nextAnswer(page, before);
            assertEquals("1", answer.getString("code"));
            assertEquals("李四", new JSONObject(answer.getString("result")).getString("name"));
            assertTrue(check.isFinishing());
        }
    }

    @Test
    public void cancelGivesFive() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Baidu: the screen closed without its result code
        page.call("faceVerify", BAIDU);
        Intent face = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        String before = mark(page);
        // Feeding RESULT_CANCELED back to the page activity answers code 5 认证取消 with an empty
        // result.
        shadowOf(page.activity).receiveResult(face, Activity.RESULT_CANCELED, null);
        assertAnswer(nextAnswer(page, before), "5", "认证取消", "");
        // ShenZhi: BACK on its screen; a finished check (result 22) adds no cancel
        page.call("faceVerify", "{\"whichCompany\":\"3\",\"name\":\"王五\",\"idNo\":\"Y\"}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // Company 3 is started for result with SHENZHI_FACE_REQUEST_CODE.
        assertEquals(ObmActivity.SHENZHI_FACE_REQUEST_CODE, started.requestCode);
        Activity check = Robolectric.buildActivity(standin.vendor.VendorSessionActivity.class, started.intent)
                .setup().get();
        check.onBackPressed();
        before = mark(page);
        // The result code that the screen set on BACK is fed back to the page activity, as on a
        // return from the screen.
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(check).getResultCode(), null);
        assertAnswer(nextAnswer(page, before), "5", "认证取消", "");
        before = mark(page);
        // Feeding ObmActivity.RESULT_CODE sends no answer, so the last script stays the mark.
        shadowOf(page.activity).receiveResult(started.intent, ObmActivity.RESULT_CODE, null);
        ObmPage.idle();
        assertEquals(before, page.lastScript());
    }

    /** FaceLivenessExpActivity's rules, read from the broadcasts it sends (BaiduJSAPI.callJSFunc). */
    private static Intent lastFaceBroadcast(int count) throws Exception {
        // count is how many broadcasts the test has already checked; the broadcast list grows
        // through the test, so a count of 1 waits for the second broadcast. Polls like nextAnswer,
        // up to 500 rounds 10 ms apart, and returns the newest broadcast.
        for (int i = 0; i < 500; i++) {
            ObmPage.idle();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            if (sent.size() > count) {
                return sent.get(sent.size() - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result broadcast");
    }

    private static void assertResult(Intent result, String code, String info, String detail) {
        // Results go out as videoBroadcastReceiver broadcasts with code, info and result extras.
        assertEquals("videoBroadcastReceiver", result.getAction());
        assertEquals(code, result.getStringExtra("code"));
        assertEquals(info, result.getStringExtra("info"));
        assertEquals(detail, result.getStringExtra("result"));
    }

    private static FaceLivenessExpActivity startFaceCheck() throws Exception {
        // A plain Activity hosts initSDK, which starts FaceLivenessExpActivity for result; the
        // screen is built from that intent, with no page involved.
        Activity host = Robolectric.setupActivity(Activity.class);
        BaiduJSAPI.getInstance().initSDK(host, new JSONObject(BAIDU));
        return Robolectric.buildActivity(FaceLivenessExpActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void scoreOfEightyPassesLowerFailsAndServerErrorsAreReported() throws Exception {
        // Four responses, consumed in order: the token, score 80, score 79.5, then an error body.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"tok-2\"}"));
        server.enqueue(new MockResponse().setBody("{\"error_code\":0,\"result\":{\"score\":80}}"));
        server.enqueue(new MockResponse().setBody("{\"error_code\":0,\"result\":{\"score\":79.5}}"));
        server.enqueue(new MockResponse().setBody("{\"error_code\":222351,\"error_msg\":\"id and name not match\"}"));
        FaceLivenessExpActivity face = startFaceCheck();
        // The licence refusal comes first, even with a good token.
        assertResult(lastFaceBroadcast(0), "2", "初始化失败", "");
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "", null, capture("a_0_0.9"), 2);
        // A score of 80 passes and is reported as 80.0; 79.5 below fails, so 80 is the lowest
        // passing score shown here.
        assertResult(lastFaceBroadcast(1), "1", "刷脸成功", "80.0");
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "", null, capture("a_0_0.9"), 2);
        assertResult(lastFaceBroadcast(2), "2", "公安验证分数过低", "核身失败79.5");
        face.onLivenessCompletion(FaceStatusNewEnum.OK, "", null, capture("a_0_0.9"), 2);
        // An error body is reported as error_msg followed by error_code in parentheses.
        assertResult(lastFaceBroadcast(3), "2", "公安身份核实失败", "id and name not match(222351)");
        shadowOf(face).resetIsFinishing(); // as the capture goes on behind an accepted licence
        // A timeout status needs no images and no server response: it broadcasts the status name
        // after the text and opens TimeoutDialog without finishing the screen.
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "", null, null, 2);
        assertResult(lastFaceBroadcast(4), "2", "活体检测采集超时DetectRemindCodeTimeout", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.wellebex.obmbaidu.widget.TimeoutDialog);
        assertFalse(face.isFinishing());
        // 重新采集 closes the dialog and keeps the screen; 返回 on the next timeout finishes the screen
        // with RESULT_CODE.
        pressIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新采集");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(face.isFinishing());
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "", null, null, 2);
        pressIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回");
        assertTrue(face.isFinishing());
        assertEquals(FaceLivenessExpActivity.RESULT_CODE, shadowOf(face).getResultCode());
    }

    @Test
    public void refusedOrFailedTokenIsReported() throws Exception {
        // A token reply that carries error fields is passed on as its JSON, compared after
        // org.json reformatting.
        String refused = "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}";
        server.enqueue(new MockResponse().setBody(refused));
        // A 502 with a non-JSON body is reported by its status code alone.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("bad gateway"));
        FaceLivenessExpActivity face = startFaceCheck();
        Intent result = lastFaceBroadcast(0);
        assertResult(result, "2", "在线活体token获取失败", new JSONObject(refused).toString());
        // A refused token also finishes the screen.
        assertTrue(face.isFinishing());
        startFaceCheck();
        // The second check's result is the second broadcast, so lastFaceBroadcast waits for more
        // than one.
        assertResult(lastFaceBroadcast(1), "2", "在线活体token获取失败", "服务应答无法解析:502");
    }
}

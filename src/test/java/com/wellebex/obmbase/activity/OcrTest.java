/*
 * Tests the ID-card and bank-card recognition screens against the bridge of an open container.
 * scan runs a screen, lets the scanner activity it starts answer and finish, and feeds that answer
 * back; the screen then shows the refusal message and finishes. handBack instead gives a fresh
 * screen an OK result with a card record under EXTRA_KEY_RESULT, and those card fields must then
 * reach the page's reply to the recognition call. Further tests cover a wrong-side ID card, the
 * sheet's buttonType options and recognition from a camera photo.
 */
package com.wellebex.obmbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.intsig.ccrengine.CCREngine;
import com.intsig.idcardscan.sdk.ResultData;
import com.wellebex.obmbase.ObmPage;
import com.wellebex.obmbase.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

/** ID-card and bank-card recognition: the scanners' app-key refusal, and the card fields from behind it. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /**
     * Returns the text of the latest dialog's standard message view, and fails unless that dialog
     * is still showing.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts the screen, lets the scanner stand-in answer its request, hands that answer back. */
    private static <T extends Activity> ShadowActivity.IntentForResult scan(Class<T> screen, Intent intent, Class<? extends Activity> scanner) {
        // The screen is expected to start the given scanner for a result as soon as it is set up.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(scanner.getName(), request.intent.getComponent().getClassName());
        // The scanner is built from the screen's own request and finishes during setup; its result
        // code and intent go back to the screen, which must then finish too.
        Activity refused = Robolectric.buildActivity(scanner, request.intent).setup().get();
        assertTrue(refused.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());
        assertTrue(activity.isFinishing());
        return request;
    }

    /** A scan result, as the scanner would hand it back, given to a fresh screen. */
    private static <T extends Activity> T handBack(Class<T> screen, Intent intent, Serializable result) {
        // The screen's own scanner request is reused so that the result answers the request the
        // screen is waiting on.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", result));
        return activity;
    }

    /**
     * Writes a 320 by 200 JPEG from PicturesTest to a temp file; its path goes into the scan
     * result as the card image.
     */
    private static String picture() throws Exception {
        File file = File.createTempFile("card", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(PicturesTest.jpeg(320, 200));
        out.close();
        return file.getPath();
    }

    @Test
    public void idCardIsRefusedThenReadFromBehindTheCheck() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("idCardRecognition", "{\"idcardType\":\"0\"}");
        // Clicking btn_hh_shibie on the sheet starts IDCardHhActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hh_shibie).performClick();
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(IDCardHhActivity.class.getName(), started.getComponent().getClassName());

        scan(IDCardHhActivity.class, started, com.intsig.idcardscan.sdk.ISCardScanActivity.class);
        assertEquals("识别失败101,应用授权未通过", latestDialogText());

        // The result is handed back under the same start intent, from idcardType "0", and the
        // reply's type is 0.
        handBack(IDCardHhActivity.class, started, new ResultData(true, "张三", "男", "汉", "1990年1月2日",
                "上海市黄浦区人民大道1号", "310101199001020011", null, null, picture()));
        ObmPage.idle();
        JSONObject data = ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data");
        assertEquals(0, data.getInt("type"));
        JSONObject card = data.getJSONObject("idCardInfo");
        assertEquals("张三", card.getString("name"));
        // The birth date becomes eight digits: year 1990, month 1 and day 2 give "19900102".
        assertEquals("19900102", card.getString("birth"));
        assertEquals("310101199001020011", card.getString("cardnum"));
        // The card picture goes to the page as a long string, well over 100 characters.
        assertTrue(card.getString("font_img").length() > 100);
    }

    @Test
    public void idCardOfTheWrongSideIsNotSent() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("idCardRecognition", "{\"idcardType\":\"1\"}");
        String before = page.lastScript();
        // The screen is started with type "1" and given a full record; it shows a message dialog
        // instead of replying, so the page script stays as it was.
        Intent intent = new Intent(page.activity, IDCardHhActivity.class).putExtra("type", "1");
        handBack(IDCardHhActivity.class, intent, new ResultData(true, "张三", "男", "汉", "19900102",
                "上海", "310101199001020011", null, null, picture()));
        ObmPage.idle();
        assertEquals("请选择身份证反面图片", latestDialogText());
        assertEquals(before, page.lastScript());
    }

    @Test
    public void buttonTypeLeavesOnlyTheOfferedButton() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("idCardRecognition", "{\"idcardType\":\"0\",\"buttonType\":1}");
        // buttonType 1 leaves only btn_hh_shibie on the sheet, and buttonType 2 leaves only
        // btn_hh_carmer.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_hh_carmer).getVisibility());
        page.call("idCardRecognition", "{\"idcardType\":\"0\",\"buttonType\":2}");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_hh_shibie).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_hh_carmer).getVisibility());
    }

    @Test
    public void idCardPhotoRecognitionIsRefused() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("idCardRecognition", "{\"idcardType\":\"0\",\"ocrConfig\":\"2\",\"imageboxType\":\"0\",\"picNo\":\"ocr\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hh_carmer).performClick();
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        // The camera screen is built from the intent the camera button started, and its JPEG
        // callback gets a 640 by 480 picture as if the camera had taken it.
        CameraMainActivity camera = Robolectric.buildActivity(CameraMainActivity.class, started).setup().get();
        camera.myJpegCallback.onPictureTaken(PicturesTest.jpeg(640, 480), Camera.open());
        // Polls up to 1000 times, 5 ms apart, running the looper so the result posted back can
        // finish the camera screen.
        for (int i = 0; i < 1000 && !camera.isFinishing(); i++) { // recognised on a background task
            Thread.sleep(5);
            ObmPage.idle();
        }
        assertEquals("识别系统初始化失败：101", latestDialogText());
    }

    @Test
    public void bankCardIsRefusedThenReadFromBehindTheCheck() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("bankCardRecognition", "{}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(BankCardHhActivity.class.getName(), started.getComponent().getClassName());

        // The bank-card screen starts a different scanner class from the ID-card one, yet the same
        // refusal message shows.
        scan(BankCardHhActivity.class, started, com.intsig.ccrengine.ISCardScanActivity.class);
        assertEquals("识别失败101,应用授权未通过", latestDialogText());

        // The card number is given with spaces and comes back without them, and the bank name
        // comes back with the bank code in brackets after it.
        handBack(BankCardHhActivity.class, started, new CCREngine.ResultData(1, "招商银行", "03080000",
                "6225 8801 2345 6789", "ZHANG SAN", "借记卡", "12/30", picture(), picture()));
        ObmPage.idle();
        JSONObject data = ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data");
        // Bank-card replies carry type 1 here, and ID-card replies carry type 0 above.
        assertEquals(1, data.getInt("type"));
        JSONObject card = data.getJSONObject("bankCardInfo");
        assertEquals("招商银行(03080000)", card.getString("bankName"));
        assertEquals("6225880123456789", card.getString("cardNum"));
        assertEquals("12/30", card.getString("validDate"));
        assertTrue(card.getString("fullImg").length() > 100);
    }
}

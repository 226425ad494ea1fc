/*
 * Drives the picture features of an ObmPage under Robolectric, from the page's call to the Base64
 * JPEG it gets back. Each test calls takePictures or cleanImage on its own page and taps a button
 * on the sheet that opens. It then runs the started camera, gallery or preview activity by hand
 * and decodes the page's last reply to check the picture's size, orientation or pixels.
 * ObmPage.idle must run before a reply is read, so that pending work has posted it. The last tests
 * check BorderView's surface callbacks and ImageUtil's shrinking of a picture to a byte limit.
 */
package com.wellebex.obmbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;

import com.wellebex.obmbase.ObmPage;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.view.BorderView;
import com.wellebex.obmbase.util.ImageUtil;
import com.wellebex.obmbase.util.ImgFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

/** Pictures from the camera or the gallery reach the page as Base64 JPEG; cleanImage. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Fills each pixel with a random colour and compresses the bitmap at quality 90. The fixed
     * seed 7 gives the same bytes on every run. Noise compresses poorly, which is why a 600x600
     * picture exceeds the 60 KB asserted in the shrink test.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is forced to FF so every pixel is opaque, and nextInt(0xFFFFFF)
            // supplies the RGB bits.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Runs pending work first, because the reply script may not exist until then. It then takes
     * body.data.result from the page's last script and decodes it from Base64 into a Bitmap.
     */
    private static Bitmap sentPicture(ObmPage page) throws Exception {
        ObmPage.idle();
        JSONObject data = ObmPage.reply(page.lastScript()).getJSONObject("body").getJSONObject("data");
        byte[] bytes = Base64.decode(data.getString("result"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void click(int buttonId) {
        // The sheet that takePictures opens is taken to be the newest dialog. The assertion stops
        // the test if that dialog is not showing before its button is clicked.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(buttonId).performClick();
    }

    @Test
    public void cameraPhotoReachesThePage() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // With photoType 1 and cameraType 1 the page starts CameraPhotoActivity, as the assertion
        // below checks.
        page.call("takePictures", "{\"picNo\":\"7\",\"buttonType\":0,\"photoType\":1,\"cameraType\":1}");
        click(R.id.btn_Camera);
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(CameraPhotoActivity.class.getName(), started.getComponent().getClassName());
        CameraPhotoActivity camera = Robolectric.buildActivity(CameraPhotoActivity.class, started).setup().get();

        // Hands the JPEG straight to the activity's picture callback as though the camera had
        // taken it, so no real capture happens.
        camera.myJpegCallback.onPictureTaken(jpeg(640, 480), Camera.open());
        Bitmap sent = sentPicture(page);
        // A 640x480 shot arrives 480 wide and 640 high: the width and height swap because of the
        // quarter turn.
        assertEquals(480, sent.getWidth()); // turned -90 degrees
        assertEquals(640, sent.getHeight());
        // A copy is also written under takePictures and named after picNo, here 7.jpg.
        assertTrue(new File(ImgFileUtils.getStorageDirectory() + "/takePictures/7.jpg").length() > 0);
        assertTrue(camera.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backCameraPhotoIsTurnedTheOtherWay() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        page.call("takePictures", "{\"picNo\":\"9\",\"photoType\":1,\"cameraType\":0}");
        click(R.id.btn_Camera);
        CameraPhotoActivity camera = Robolectric.buildActivity(CameraPhotoActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        // The shot is blue everywhere, and its top 240 rows are then painted black.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        int[] black = new int[640 * 240];
        Arrays.fill(black, Color.BLACK);
        shot.setPixels(black, 0, 640, 0, 0, 640, 240); // the sensor's top half
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.myJpegCallback.onPictureTaken(jpeg.toByteArray(), Camera.open());
        Bitmap sent = sentPicture(page); // a back sensor at 90 degrees turns clockwise: its top goes right
        // In the 480x640 result, x=400 falls in the right part, where the black top went, so blue
        // stays low. x=80 falls in the left part, which came from the blue bottom. The limits 80
        // and 170 leave room for JPEG blurring.
        assertTrue(Color.blue(sent.getPixel(400, 320)) < 80);
        assertTrue(Color.blue(sent.getPixel(80, 320)) > 170);
    }

    @Test
    public void camerasWithout640x480KeepSizesTheyList() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        for (String photoType : new String[]{"1", "0"}) {
            // Resets the shadow camera state before each round. It is reset again after the loop
            // so that later tests start clean.
            ShadowCamera.clearCameraInfo();
            // The test keeps this Parameters object and reads it after the activity has run, so
            // the assertions rely on the activity seeing these same parameters.
            Camera.Parameters device = Camera.open(0).getParameters();
            device.set("preview-size-values", "1280x720");
            device.setPreviewSize(1280, 720);
            device.set("picture-size-values", "1280x960");
            page.call("takePictures", "{\"picNo\":\"s\",\"photoType\":" + photoType + "}");
            click(R.id.btn_Camera);
            Intent started = shadowOf(page.activity).getNextStartedActivity();
            // The activity class is looked up by name, because the two photo types can start
            // different activities.
            Activity camera = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            // Answers request codes 0 to 4, so that whichever code the activity asked with gets a
            // reply.
            for (int i = 0; i < 5; i++) { // each permission answered, then the camera opens
                camera.onRequestPermissionsResult(i, new String[0], new int[0]);
            }
            assertEquals("1280x720", device.get("preview-size"));
            assertEquals("1280x960", device.get("picture-size"));
        }
        ShadowCamera.clearCameraInfo();
    }

    /**
     * One view is built in code and one from an attribute set marked invisible. Each must register
     * exactly one SurfaceHolder callback. The callback then sees created, destroyed and created
     * again, and the test passes if none of these calls throws.
     */
    @Test
    public void borderViewDrawsWhenBuiltInCodeOrLayoutAndAgainAfterItsSurfaceReturns() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BorderView fromLayout = new BorderView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.visibility, "invisible").build());
        assertEquals(View.INVISIBLE, fromLayout.getVisibility());
        for (BorderView view : new BorderView[]{new BorderView(activity), fromLayout}) {
            assertEquals(1, shadowOf(view).getFakeSurfaceHolder().getCallbacks().size());
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
                callback.surfaceDestroyed(view.getHolder()); // to the background and back
                callback.surfaceCreated(view.getHolder());
            }
        }
    }

    @Test
    public void cardPhotoGoesThroughTheZjcamaerRoute() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // With imageboxType 0 and photoType 0 the page starts CameraMainActivity, and photoName is
        // expected to appear in its message text.
        page.call("takePictures", "{\"picNo\":\"front\",\"imageboxType\":\"0\",\"photoType\":0,\"photoName\":\"身份证人像面\"}");
        click(R.id.btn_Camera);
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(CameraMainActivity.class.getName(), started.getComponent().getClassName());
        CameraMainActivity camera = Robolectric.buildActivity(CameraMainActivity.class, started).setup().get();
        // The camera runs in landscape. For imageboxType 0 one frame layout is shown and the other
        // is hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.touxiang_layout).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.guohui_layout).getVisibility());
        assertTrue(camera.txt_cameraMsg.getText().toString().contains("身份证人像面"));

        camera.myJpegCallback.onPictureTaken(jpeg(640, 480), Camera.open());
        Bitmap sent = sentPicture(page); // the centre inside the card frame
        // The 640x480 shot loses 128 pixels in each dimension: 640−128=512 wide and 480−128=352
        // high.
        assertEquals(512, sent.getWidth());
        assertEquals(352, sent.getHeight());
        assertTrue(new File(ImgFileUtils.getStorageDirectory() + "/takePictures/front.jpg").length() > 0);
    }

    @Test
    public void galleryPictureIsPreviewedThenSent() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // buttonType 1 hides the camera button, so only the gallery can be chosen.
        page.call("takePictures", "{\"picNo\":\"8\",\"buttonType\":1}");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_Camera).getVisibility());
        click(R.id.btn_Gallery);
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Registers the picked content URI with the shadow content resolver, so the page can read
        // the 300x200 JPEG from it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg(300, 200)));
        // Returns the pick result to the page, which then starts ShowPictureActivity for a result.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult preview = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(ShowPictureActivity.class.getName(), preview.intent.getComponent().getClassName());
        ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class, preview.intent).setup().get();
        show.findViewById(R.id.sure).performClick();
        // The sure button finishes with result code 1, and that code and intent are passed back to
        // the page unchanged.
        assertEquals(1, shadowOf(show).getResultCode());
        shadowOf(page.activity).receiveResult(preview.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        Bitmap sent = sentPicture(page);
        // The gallery picture is sent at its own size of 300x200, without being turned or cropped.
        assertEquals(300, sent.getWidth());
        assertEquals(200, sent.getHeight());
    }

    @Test
    public void cleanImageEmptiesThePictureFolder() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // An empty old.jpg is made first, and mkdirs is needed because the folder may not exist
        // yet in a fresh test.
        File old = new File(ImgFileUtils.getStorageDirectory() + "/takePictures/old.jpg");
        old.getParentFile().mkdirs();
        new FileOutputStream(old).close();
        page.call("cleanImage", "{}");
        assertFalse(old.exists());
    }

    @Test
    public void picturesAreShrunkToTheRequestedSize() throws Exception {
        byte[] big = jpeg(600, 600);
        Bitmap bitmap = BitmapFactory.decodeByteArray(big, 0, big.length);
        // The input must exceed the 60 KB limit, or neither method would have anything to shrink.
        assertTrue(big.length > 60 * 1024);
        // getZoomImageBase64 keeps the 600-pixel width and still fits within 60 KB.
        byte[] byQuality = Base64.decode(ImageUtil.getZoomImageBase64(bitmap, 60), Base64.DEFAULT);
        assertTrue(byQuality.length <= 60 * 1024);
        Bitmap same = BitmapFactory.decodeByteArray(byQuality, 0, byQuality.length);
        assertEquals(600, same.getWidth()); // quality alone was enough
        byte[] bySize = Base64.decode(ImageUtil.getZoomImageBase64All(bitmap, 60), Base64.DEFAULT);
        assertTrue(bySize.length <= 60 * 1024);
        // getZoomImageBase64All also makes the picture smaller, even though quality alone could
        // meet the limit.
        assertTrue(BitmapFactory.decodeByteArray(bySize, 0, bySize.length).getWidth() < 600);
    }
}

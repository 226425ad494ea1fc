/*
 * Drives the Share plugin and FemasShareApi under Robolectric and checks what each call leads to:
 * the sharing sheet and its labels, the share intent started toward a target package, toasts,
 * MediaStore inserts and the success flags passed back. setUp clears FileProvider's static cache,
 * installs the three target packages, builds a fresh Activity and moves the main-looper clock
 * ahead by testNo hours. Tests then call the plugin or the API, read the sheet through the grid
 * helpers, pick a position and take the started intent with nextShare. Calls that would fall
 * inside the debounce window are separated by pastDebounce.
 */
package com.talsaza.femas.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaza.femas.share.api.FemasShareApi;
import com.talsaza.femas.share.bean.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.skylark.hybridx.HybridXManager;
import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;
import org.skylark.hybridx.views.HxWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import femas.share.res.values.ShareIds;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The debounce keeps its last time across tests while the clock restarts: start each test later. */
    private static int testNo;
    private Application app;
    private Activity activity;
    /**
     * Success flag of each plugin callback, in the order the callbacks arrive; the data argument
     * is dropped, so tests compare sequences such as [true, true].
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Passed to every plugin.execute. getActivity reads the field when it is called, so it returns
     * the Activity that setUp built for the current test, even though this object is created with
     * the test instance before setUp runs.
     */
    private final PluginContext call = new PluginContext() {
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void callback(boolean success, String data) {
            results.add(success);
        }
    };

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first test's app; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Registering a PackageInfo for each target makes the install checks pass; setUp runs
        // before every test, so each test starts with all three present, and appNotInstalled
        // removes them itself.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Worked example: the third test advances 3 hours and the fourth 4, so each test's clock
        // starts later than any moment recorded in the test before, as long as a test idles for
        // less than an hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++testNo));
    }

    /**
     * One second is enough for the next execute to be accepted; in emptyOrDebounced, a second call
     * made with no time in between is answered false.
     */
    private static void pastDebounce() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each call makes a new plugin instance by its registered name; the debounce still spans
     * instances, as base64Image needs pastDebounce between two fresh plugins.
     */
    private HybridPlugin plugin() {
        return HybridXManager.getInstance().createPlugin("Share");
    }

    private static String imageBase64() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 PNG is enough for the preview to get a drawable; NO_WRAP keeps the encoding on
        // one line so it can sit inside a JSON string literal.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static RecyclerView grid(Dialog dialog) {
        RecyclerView grid = dialog.findViewById(ShareIds.recycler_view);
        // An exact width of 1080 and an unspecified height let the RecyclerView lay out every
        // item; without measure and layout, findViewHolderForAdapterPosition finds no holder and
        // returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    private static List<String> labels(Dialog dialog) {
        RecyclerView grid = grid(dialog);
        List<String> labels = new ArrayList<>();
        // Labels come in adapter order, which is the order in which the sheet shows the platforms.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            labels.add(((TextView) item.findViewById(ShareIds.item_text)).getText().toString());
        }
        return labels;
    }

    private static void pick(Dialog dialog, int position) {
        // Idling the main looper lets work posted by the click, such as starting the share and
        // dismissing the sheet, run before the test reads nextShare.
        grid(dialog).findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextShare() {
        // Consumes the next started activity intent, or returns null when none has been started
        // since the last read.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linkFromPage_sheetOfConfiguredPlatforms_chosenAppGetsLink() {
        HxWebView page = new HxWebView(activity);
        activity.setContentView(page);
        // Goes through the page's exec path with callback id cb1 rather than plugin().execute, so
        // the answer is checked in the evaluated JavaScript.
        page.exec("Share", "1001", "{\"url\":\"https://example.com/a\",\"urlTitle\":\"Title\",\"urlDescription\":\"About it\","
                + "\"imgBase64\":\"" + imageBase64() + "\"}", "cb1");
        ShadowLooper.idleMainLooper();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "微博"), labels(sheet));
        // The page gets cb1 with true as soon as the sheet is shown, before any platform is
        // picked.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"cb1\",true"));

        // Position 0 is the first label, so the share goes to com.tencent.mm.
        pick(sheet, 0);
        Intent sent = nextShare();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins urlDescription, a newline and url.
        assertEquals("About it\nhttps://example.com/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void bareUrl_isLinkTitleAndDescription_callbackOnce() {
        // A plain string, not JSON, is taken as the url; the checks below show that it also fills
        // the title and the description.
        plugin().execute(call, "1001", "https://example.com/b");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Position 4 is the fifth label of the full default sheet, and its intent goes to
        // com.sina.weibo.
        pick(sheet, 4);

        Intent sent = nextShare();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("https://example.com/b", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Description and url are both the bare string, so the text is that string twice, around a
        // newline.
        assertEquals("https://example.com/b\nhttps://example.com/b", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Exactly one callback: choosing a platform does not answer the plugin a second time.
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void base64Image_previewThenFileToPlatform_savePicToGallery() {
        // Both storage permissions are granted before the calls that write the temporary image and
        // the gallery insert.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String b64 = imageBase64();
        // platformList given by name sets both which labels appear and their order: WEIXIN,
        // QQ_ZONE and SAVE_PIC become 微信, QQ空间 and 保存图片.
        plugin().execute(call, "1002", "{\"imgBase64\":\"" + b64 + "\",\"platformList\":[\"WEIXIN\",\"QQ_ZONE\",\"SAVE_PIC\"]}");

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(ShareIds.image_panel).getVisibility());
        assertNotNull(((ImageView) sheet.findViewById(ShareIds.share_image)).getDrawable());
        assertEquals(Arrays.asList("微信", "QQ空间", "保存图片"), labels(sheet));
        // Position 1 is QQ空间, whose intent goes to com.tencent.mobileqq.
        pick(sheet, 1);

        Intent sent = nextShare();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("image/*", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image is shared through a FileProvider whose authority is the package name plus
        // .jsharefileprovider, pointing at a fixed file name under the app's external Pictures
        // folder.
        assertEquals(app.getPackageName() + ".jsharefileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("fm_share_img_temp.jpg"));
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "fm_share_img_temp.jpg").exists());

        // a one-entry list skips the sheet
        pastDebounce();
        // The entry "5" ends in saving the picture: one insert into the external images table and
        // no share intent.
        plugin().execute(call, "1002", "{\"imgBase64\":\"" + b64 + "\",\"platformList\":[\"5\"]}");
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertNull(nextShare());
        // Both calls report true, one for each execute.
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void textAndLocalImageFromJava_reachChosenPlatform() throws Exception {
        // text: QQ is left out of the sheet
        FemasShareApi.getInstance().shareText(activity, "hello");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ空间", "微博"), labels(sheet));
        // Position 3 is the last of these four labels, 微博, so the intent goes to com.sina.weibo
        // with the text as EXTRA_TEXT.
        pick(sheet, 3);
        Intent sent = nextShare();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        File picture = new File(app.getFilesDir(), "local.jpg");
        // The file holds three raw bytes, not an image; the share still goes through with its
        // path.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A one-entry platform list starts the share directly, with no sheet.
        FemasShareApi.getInstance().shareLocalImage(activity, picture.getAbsolutePath(),
                new ArrayList<>(Collections.singletonList(SharePlatform.WEIXIN_PYQ)));
        sent = nextShare();
        assertEquals("com.tencent.mm", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith("/local.jpg"));
        // The receiving app gets read access to the content Uri through
        // FLAG_GRANT_READ_URI_PERMISSION.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void appNotInstalled_showsToast_onlyForWechatAndQq() {
        // All three targets are removed, so each of the three shares below meets a missing app.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mobileqq");
        shadowOf(app.getPackageManager()).removePackage("com.sina.weibo");
        FemasShareApi api = FemasShareApi.getInstance();

        api.shareText(activity, "x", new ArrayList<>(Collections.singletonList(SharePlatform.WEIXIN)));
        ShadowLooper.idleMainLooper();
        assertEquals("分享失败，未安装微信", ShadowToast.getTextOfLatestToast());

        // The path does not exist, yet the toast is about the missing app.
        api.shareLocalImage(activity, "/nowhere.jpg", new ArrayList<>(Collections.singletonList(SharePlatform.QQ_ZONE)));
        ShadowLooper.idleMainLooper();
        assertEquals("分享失败，未安装QQ", ShadowToast.getTextOfLatestToast());

        api.shareText(activity, "x", new ArrayList<>(Collections.singletonList(SharePlatform.WEIBO)));
        ShadowLooper.idleMainLooper();
        // The missing com.sina.weibo adds no toast, so the count stays at two.
        assertEquals(2, ShadowToast.shownToastCount());
        // None of the three calls started a share intent.
        assertNull(nextShare());
    }

    @Test
    public void emptyOrDebouncedCallRunsNothing_unknownActionSucceeds() {
        HybridPlugin plugin = plugin();
        // Sequence on one plugin: empty data answers false; a url after a pause answers true and
        // shows the sheet; a second url made at once is debounced and answers false; an unknown
        // action after a pause answers true without a sheet.
        plugin.execute(call, "1001", "");
        pastDebounce();
        plugin.execute(call, "1001", "https://example.com/c");
        plugin.execute(call, "1001", "https://example.com/d");
        pastDebounce();
        plugin.execute(call, "9999", "{}");

        assertEquals(Arrays.asList(false, true, false, true), results);
        // Only the call with url c showed a sheet.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void platformListByIndex_unknownEntriesDropped_singlePlatformSharesDirectly() {
        // Entries may be indices or names: "4" is kept, while "9" and "SOMEWHERE" are dropped, and
        // the single entry left skips the sheet and shares to com.sina.weibo.
        plugin().execute(call, "1001", "{\"url\":\"https://example.com/e\",\"platformList\":[\"4\",\"9\",\"SOMEWHERE\"]}");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.sina.weibo", nextShare().getPackage());
    }

    @Test
    public void base64Image_dataUriIsPreviewed_missingOrBadBase64SheetWithoutPreview() {
        // A data: URI prefix in front of the base64 is accepted, and the preview is shown.
        plugin().execute(call, "1002", "{\"imgBase64\":\"data:image/png;base64," + imageBase64() + "\"}");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(ShareIds.image_panel).getVisibility());
        // A missing key, an empty string and invalid base64 each still get a sheet, only with the
        // image panel hidden.
        for (String bad : new String[]{"{}", "{\"imgBase64\":\"\"}", "{\"imgBase64\":\"not base64 %%%\"}"}) {
            pastDebounce();
            plugin().execute(call, "1002", bad);
            // The input is passed as the assertion message, so a failure names the input that
            // broke.
            assertEquals(bad, View.GONE, ShadowDialog.getLatestDialog().findViewById(ShareIds.image_panel).getVisibility());
        }
    }
}

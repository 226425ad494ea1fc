/*
 * Covers the file bridge calls in one test. downloadPdf decodes base64 into a file under external
 * storage, and writeLogToOBMSDK appends page text to a log named from LightJSAPI's static user and
 * time. checkVideoLogStatus then sends a not-yet-uploaded video log to the page as an
 * uploadLogFile event, and the page's logSuccess marks it uploaded. Finally, cleanLog deletes that
 * log by name, while a name that climbs out with "../" leaves the outside file in place.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.util.HSOBMManager;
import com.wellebex.obmbase.util.LogFileUtils;
import com.wellebex.obmbase.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Files and logs. */
@RunWith(RobolectricTestRunner.class)
public class ObmFilesTest {

    @Test
    public void pdfAndLogsAndTheVideoLogUpload() throws Exception {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        String pdf = Base64.encodeToString("%PDF-1.4 contract".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSONObject reply = ObmPage.reply(page.call("downloadPdf", "{\"pdfbase64\":\"" + pdf + "\",\"pdfName\":\"contract\"}"));
        assertTrue(reply.getBoolean("keep"));
        assertEquals("0", reply.getJSONObject("body").getJSONObject("data").getString("code"));
        // The reply's result is the path relative to external storage, with ".pdf" added to
        // pdfName: "contract" becomes "/pdf/contract.pdf".
        assertEquals("/pdf/contract.pdf", reply.getJSONObject("body").getJSONObject("data").getString("result"));
        File saved = new File(Environment.getExternalStorageDirectory(), "pdf/contract.pdf");
        assertEquals("%PDF-1.4 contract", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        LightJSAPI.videoUserName = "u1";
        LightJSAPI.videoLogTime = "20240101120000";
        // The expected file name is android-, then videoUserName, then -videoLogTime and .log,
        // built from the two statics set above, so they must be set before the write call.
        String name = "android-u1-20240101120000.log";
        page.call("writeLogToOBMSDK", "{\"step\":\"face done\"}");
        File log = new File(LogFileUtils.getStorageDirectory(name));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("face done"));

        // A video log not yet uploaded goes to the page; the page confirms with logSuccess.
        SharedPreferencesUtils.setParam(page.activity, "videoLogName", name);
        // Status "0" marks the log as not yet uploaded; the looper is then advanced a second so
        // checkVideoLogStatus can send it to the page.
        SharedPreferencesUtils.setParam(page.activity, "videoLogStatus", "0");
        HSOBMManager.checkVideoLogStatus(page.activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject upload = ObmPage.event(page.lastScript(), "uploadLogFile");
        assertEquals(name, upload.getString("file_name"));
        assertEquals("video", upload.getString("label_name"));
        assertTrue(new String(Base64.decode(upload.getString("base"), Base64.DEFAULT), StandardCharsets.UTF_8).contains("face done"));
        page.call("sendObmEvent", "{\"eventType\":\"logSuccess\"}");
        assertEquals("1", SharedPreferencesUtils.getParam(page.activity, "videoLogStatus", ""));

        page.call("cleanLog", "{\"name\":\"" + name + "\"}");
        assertFalse(log.exists());
        File outside = new File(page.activity.getFilesDir(), "keep.txt");
        assertTrue(outside.createNewFile());
        // A name that climbs out of the log folder with "../" must not delete keep.txt in the
        // files directory.
        page.call("cleanLog", "{\"name\":\"../keep.txt\"}");
        assertTrue(outside.exists());
    }
}

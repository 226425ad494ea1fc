package com.wellebex.obmbase.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The SDK's log files, in the app's files under "obmlog". Lines go to the current session's file
 * android-&lt;video user&gt;-&lt;video start time&gt;.log, the file the video-log upload sends.
 */
public class LogFileUtils {
    private static final String TAG = "obm LogFileUtils";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        writeLog(tag + " " + msg);
    }

    public static synchronized void writeLog(String msg) {
        if (HSOBMManager.getContext() == null) {
            return;
        }
        File file = new File(getStorageDirectory(
                "android-" + LightJSAPI.videoUserName + "-" + LightJSAPI.videoLogTime + ".log"));
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DateUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeLog: " + e.getMessage());
        }
    }

    /** The path of a file in the log folder; "" gives the folder itself. */
    public static String getStorageDirectory(String fileName) {
        Context context = HSOBMManager.getContext();
        return new File(context.getFilesDir(), "obmlog").getPath() + "/" + fileName;
    }

    public static String encodeBase64File(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    /** Deletes a file, or everything inside a folder. */
    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
                child.delete();
            }
        } else {
            file.delete();
        }
    }
}

/*
 * Two entry points lead to the same private init. One takes a ready AppVersion; the other fetches
 * the version JSON on a background thread and moves back to the UI thread before showing anything.
 * The private init compares versionCode with the installed code and shows a non-cancelable offer
 * dialog; accepting it enqueues the download, registers a DownloadObserver and shows a progress
 * dialog. The static fields pass the activity, the dialog and the download id from download to
 * setProgress.
 */
package com.wellebex.obmbase.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.wellebex.obmbase.entity.AppVersion;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App update: offers a newer version in a dialog, downloads the APK with the DownloadManager
 * (progress through DownloadObserver) and opens it for installation.
 */
public class UpdateAppUtil {
    private static final String TAG = "obm UpdateAppUtil";
    /**
     * Set by download and read by setProgress. They hold only the latest download, so a second
     * download replaces the first one's activity, dialog and id.
     */
    private static Activity sActivity;
    private static ProgressDialog sProgressDialog;
    private static long sDownloadId;

    /** Offers the version when its versionCode is above the installed one. */
    public static void init(Activity activity, AppVersion version) {
        init(activity, version, null);
    }

    /**
     * Asks versionUrl for the latest version (JSON with versionCode, versionName, description),
     * then offers it for download from installUrl. The handler, when given, also gets each
     * download progress (percent) as a message.
     */
    public static void init(final Activity activity, final Handler handler, final String versionUrl, final String installUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking OkHttp call runs here, off the UI thread. Any failure, including a
                // body that is not JSON, is logged and nothing is shown.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(versionUrl).build()).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    final AppVersion version = new AppVersion();
                    version.versionCode = json.optString("versionCode");
                    version.versionName = json.optString("versionName");
                    version.description = json.optString("description");
                    version.downLoadUrl = installUrl;
                    // Dialogs are created on the UI thread, so the parsed version is handed back
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init(activity, version, handler);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "version check failed: " + e.getMessage());
                }
            }
        }).start();
    }

    private static void init(final Activity activity, final AppVersion version, final Handler handler) {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // versionCode arrives as text. "12" against an installed 11 shows the dialog, while
            // "11" or lower returns; text that is not a number throws and is logged below. A
            // finishing activity gets no dialog either.
            if (Integer.parseInt(version.versionCode.trim()) <= installed || activity.isFinishing()) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "bad version: " + e.getMessage());
            return;
        }
        // The dialog cannot be cancelled, so only its buttons close it; "以后再说" just dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.versionName)
                .setMessage(version.description)
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> download(activity, version.downLoadUrl, handler))
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static void download(Activity activity, String url, Handler handler) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saved as update.apk in the app's external Downloads folder; the MIME type marks it as an
        // APK.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setMimeType("application/vnd.android.package-archive");
        sActivity = activity;
        sDownloadId = manager.enqueue(request);
        // Observes this app's downloads including descendant URIs; the observer receives the
        // download id and the optional handler.
        activity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true, new DownloadObserver(activity, sDownloadId, handler));
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sProgressDialog.setTitle("正在下载");
        sProgressDialog.setMax(100);
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /** Download progress in percent; at 100 the APK is opened for installation. */
    public static void setProgress(final int progress) {
        final Activity activity = sActivity;
        // Progress reported before any download has started is ignored.
        if (activity == null || sProgressDialog == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sProgressDialog.setProgress(progress);
                // The isShowing check means the install intent starts once, even if 100 is
                // reported again.
                if (progress >= 100 && sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(manager.getUriForDownloadedFile(sDownloadId), "application/vnd.android.package-archive");
                    // The read grant lets the installer read the downloaded file's content URI.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(install);
                }
            }
        });
    }
}

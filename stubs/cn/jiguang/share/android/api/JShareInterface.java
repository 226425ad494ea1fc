// Stand-in for JShare's entry point (the JShare SDK is not served). A share goes to the platform's
// app with an Android send intent: text and links as text, an image file through the app's
// FileProvider (authority <package>.jsharefileprovider). Error 40009: the app is not installed.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

public class JShareInterface {

    private static final String TAG = "JShareInterface";
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_NOT_INSTALLED = 40009;
    /** The stand-in's own code for a platform not configured or a share the system refused. */
    private static final int ERROR_SHARE_FAILED = -1;

    private static Context context;
    private static PlatformConfig config;
    private static boolean debug;

    public static void init(Context ctx, PlatformConfig platformConfig) {
        context = ctx.getApplicationContext();
        config = platformConfig;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    private static Platform platform(String name) {
        return config == null || name == null ? null : config.platforms.get(name);
    }

    /** True when the platform is configured and its app is installed. */
    public static boolean isClientValid(String name) {
        Platform platform = platform(name);
        if (platform == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(platform.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void share(String name, ShareParams params, PlatActionListener listener) {
        Platform platform = platform(name);
        if (platform == null) {
            listener.onError(null, ACTION_SHARE, ERROR_SHARE_FAILED, new IllegalArgumentException("platform not configured: " + name));
            return;
        }
        if (!isClientValid(name)) {
            listener.onError(platform, ACTION_SHARE, ERROR_NOT_INSTALLED, new IllegalStateException(platform.packageName + " not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (params.shareType == 2) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".jsharefileprovider", new File(params.imagePath));
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                String text = params.text;
                if (params.shareType == 3) {
                    text = TextUtils.isEmpty(text) ? params.url : text + "\n" + params.url;
                }
                intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, params.title).putExtra(Intent.EXTRA_TEXT, text);
            }
            context.startActivity(intent);
        } catch (RuntimeException e) {
            listener.onError(platform, ACTION_SHARE, ERROR_SHARE_FAILED, e);
            return;
        }
        if (debug) {
            Log.d(TAG, "shared to " + name + ": " + intent);
        }
        listener.onComplete(platform, ACTION_SHARE, new HashMap<>());
    }
}

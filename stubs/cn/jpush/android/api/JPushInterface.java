// Stand-in for the JPush SDK's API (the SDK and its push server are not served). Registration gives the
// device an id computed from it; alias and tags are kept on the device. Each result reaches the app's
// JPushMessageReceiver as the SDK broadcast "cn.jpush.android.intent.RECEIVE_MESSAGE" (extra "event":
// register, alias, tags, command, arrived, opened), which is also how the server's part is played.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String registrationId = UUID.nameUUIDFromBytes(("jpush:" + context.getPackageName() + ":" + androidId)
                .getBytes()).toString().replace("-", "");
        report(context, event("register").putExtra("registrationId", registrationId));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        report(context, event("alias").putExtra("sequence", sequence).putExtra("alias", alias));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        report(context, event("alias").putExtra("sequence", sequence));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
        report(context, event("tags").putExtra("sequence", sequence).putStringArrayListExtra("tags", new ArrayList<>(tags)));
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        report(context, event("tags").putExtra("sequence", sequence));
    }

    /** Keeps the tags of 1 to 40 letters, digits or _!@#$&*+=.| characters. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|-]{1,40}")) {
                valid.add(tag);
            }
        }
        return valid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
    }

    private static Intent event(String event) {
        return new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").putExtra("event", event);
    }

    private static void report(Context context, Intent intent) {
        if (debugMode) {
            Log.d(TAG, "report " + intent.getExtras());
        }
        String pkg = context.getPackageName();
        context.sendBroadcast(intent.setPackage(pkg).addCategory(pkg));
    }
}

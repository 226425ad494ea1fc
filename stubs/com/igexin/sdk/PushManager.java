// Stand-in for the Getui push SDK's manager (the SDK and its push server are not served). Initialising
// starts the app's push service and gives the device a client id computed from it; alias and tags are
// kept on the device. Each result reaches the intent service registered with registerPushIntentService
// as a service intent (extra "action": cid, cmd, payload, arrived, clicked), which is also how the
// server's part is played.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Class<?> intentService;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, pushService));
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientId = UUID.nameUUIDFromBytes(("getui:" + app.getPackageName() + ":" + androidId)
                .getBytes()).toString().replace("-", "");
        // Registration answers later, as the real server would, so the intent service may be registered after this.
        handler.post(() -> deliver(app, new Intent().putExtra("action", "cid").putExtra("clientId", clientId)));
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
    }

    public void bindAlias(Context context, String alias, String sn) {
        prefs(context).edit().putString("alias", alias).apply();
        deliver(context, command("bindAlias", sn));
    }

    public void unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        if (alias != null && alias.equals(prefs(context).getString("alias", null))) {
            prefs(context).edit().remove("alias").apply();
        }
        deliver(context, command("unBindAlias", sn));
    }

    public void setTag(Context context, Tag[] tags, String sn) {
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            names.add(tag.name);
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        deliver(context, command("setTag", sn));
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }

    private static Intent command(String command, String sn) {
        return new Intent().putExtra("action", "cmd").putExtra("command", command).putExtra("sn", sn);
    }

    private void deliver(Context context, Intent intent) {
        if (logger != null) {
            logger.log("deliver " + intent.getExtras() + " to " + intentService);
        }
        if (intentService != null) {
            context.startService(intent.setClass(context, intentService));
        }
    }
}

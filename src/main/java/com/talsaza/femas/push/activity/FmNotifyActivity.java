/*
 * Handles a tap on a push notification. It gathers the target page's type, uri, options and params
 * from several places, opens that page as a web page for a result, and closes itself once the page
 * returns. Values merge with a fixed priority: the FmNotifyExtra JSON extra first, then the JPush
 * payload's n_extras when the supplier is jpush, then the plain intent extras, then query
 * parameters of the data URI. The last fallback is a page URI looked up by type in FemasPushApi's
 * page configs. Every path ends in finishSelf, which relaunches the app first when it is not
 * already running.
 */
package com.talsaza.femas.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talsaza.femas.common.manager.FmPageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.push.api.FemasPushApi;
import com.talsaza.femas.push.bean.FmNotifyExtraMessage;
import com.talsaza.femas.push.bean.JpushNotifyMessage;
import com.talsaza.femas.push.bean.PageConfig;

import java.util.List;

public class FmNotifyActivity extends Activity {
    private static final String logTag = FmNotifyActivity.class.getSimpleName();

    /**
     * Finishes this activity, first starting the package's launch activity when the app is not
     * already running. Any exception on the way, such as having no launch intent, is only printed,
     * and finish in the finally block still runs.
     */
    protected final void finishSelf() {
        try {
            if (!FmSystemInfoUtil.isAppAlreadyRunning(this)) {
                String packageName = getPackageName();
                PackageManager packageManager = getPackageManager();
                startActivity(packageManager.getLaunchIntentForPackage(packageName));
                Log.d(logTag, "launchSplash from FmNotifyActivity: ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the web page opened with request code 1 returns. The request code, result
        // code and data are ignored, and the activity always closes.
        finishSelf();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.d(logTag, "onCreate: " + intent);

        // -1 marks an unset type, both here and as FmNotifyExtraMessage's default.
        int type = intent.getIntExtra("type", -1);
        String uri = intent.getStringExtra("uri");
        String options = intent.getStringExtra("options");
        String params = intent.getStringExtra("params");

        Uri data = intent.getData();
        // Query parameters of the data URI only fill values the intent extras left empty. For
        // example, an intent with no type extra and data ending in ?type=3 yields type 3. A
        // non-numeric type parameter is printed and leaves -1.
        if (data != null) {
            Log.d(logTag, "onCreate get data uri: " + data);
            if (type == -1) {
                String typeParam = data.getQueryParameter("type");
                if (!TextUtils.isEmpty(typeParam)) {
                    try {
                        type = Integer.parseInt(typeParam);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (TextUtils.isEmpty(uri)) {
                uri = data.getQueryParameter("uri");
            }
            if (TextUtils.isEmpty(options)) {
                options = data.getQueryParameter("options");
            }
            if (TextUtils.isEmpty(params)) {
                params = data.getQueryParameter("params");
            }
        }

        String pushSupplier = FmSystemInfoUtil.getAppMetaStr(this, "FEMASAPP_PUSH_SUPPLIER");
        FmNotifyExtraMessage extra = parseExtraMessage(intent);
        // With the jpush supplier, the payload is parsed as JSON from the data string first, then
        // from the JMessageExtra extra. Its n_extras are used only when FmNotifyExtra produced
        // nothing.
        if ("jpush".equalsIgnoreCase(pushSupplier)) {
            JpushNotifyMessage message = FmGsonUtil.fromJson(intent.getDataString(), JpushNotifyMessage.class);
            if (message == null) {
                message = FmGsonUtil.fromJson(intent.getStringExtra("JMessageExtra"), JpushNotifyMessage.class);
            }
            if (message != null && extra == null) {
                extra = message.getN_extras();
            }
        }
        if (extra == null) {
            extra = new FmNotifyExtraMessage();
        }
        // Each field keeps the message's own value and is filled from the intent or URI only while
        // unset, so a uri inside the message always wins over an intent uri.
        if (extra.getType() == -1) {
            extra.setType(type);
        }
        if (TextUtils.isEmpty(extra.getUri())) {
            extra.setUri(uri);
        }
        if (TextUtils.isEmpty(extra.getOptions())) {
            extra.setOptions(options);
        }
        if (TextUtils.isEmpty(extra.getParams())) {
            extra.setParams(params);
        }

        // With still no uri, the first config whose type matches and whose page URI is non-empty
        // supplies it. For type 3 with configs {3, empty} and {3, "a"}, the uri becomes "a". A
        // null config list, as before FemasPushApi.init has run, skips the lookup.
        if (TextUtils.isEmpty(extra.getUri())) {
            List<PageConfig> configs = FemasPushApi.getInstance().getPageConfigs();
            if (configs != null) {
                for (PageConfig config : configs) {
                    if (config != null) {
                        if (extra.getType() == config.getType()) {
                            if (!TextUtils.isEmpty(config.getPageUri())) {
                                extra.setUri(config.getPageUri());
                                break;
                            }
                        }
                    }
                }
            }
        }

        uri = extra.getUri();
        options = extra.getOptions();
        params = extra.getParams();
        if (!TextUtils.isEmpty(uri)) {
            // Request code 1 brings control back through onActivityResult, which then closes this
            // activity.
            FmPageManager.openH5ForResult(this, uri, params, options, 1);
            Log.d(logTag, "openH5 from FmNotifyActivity: " + uri + "/" + params + "/" + options);
        } else {
            finishSelf();
            Log.d(logTag, "finishSelf: " + FmGsonUtil.toJson(extra));
        }
    }

    /**
     * Overridable hook. This version always parses the FmNotifyExtra string extra as the base
     * message class, and a null result makes onCreate fall back to the other sources.
     */
    protected <T extends FmNotifyExtraMessage> T parseExtraMessage(Intent intent) {
        String extra = intent.getStringExtra("FmNotifyExtra");
        T message = (T) FmGsonUtil.fromJson(extra, FmNotifyExtraMessage.class);
        Log.d(logTag, "parseExtraMessage: " + extra);
        return message;
    }
}

package com.talsaza.femas.push;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsaza.femas.common.manager.FmBroadcastManager;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.push.api.FemasPushApi;
import com.talsaza.femas.push.receiver.GTPushReceiver;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What a device and the push servers do around the push code in the tests. */
final class PushTestSupport {

    private PushTestSupport() {
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Sets the manifest's push supplier, the privacy agreement, and starts push as the Application does. */
    static void start(Application app, String supplier, boolean agreed) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FEMASAPP_PUSH_SUPPLIER", supplier);
        FmStorageManager.getFmSharedPreferences(app).edit().putBoolean("hasShowRule", agreed).commit();
        FemasPushApi.getInstance().init(app);
        idle();
    }

    /** Runs the service intents sent to Getui's intent service, as the system would. */
    static void runGetuiIntents(Application app) {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (GTPushReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(GTPushReceiver.class, intent).create().startCommand(0, 1);
            }
        }
        idle();
    }

    /** The data of each PUSH_NOTIFICATION broadcast from now on. */
    static List<String> listenPush(Application app) {
        List<String> received = new ArrayList<>();
        FmBroadcastManager.listen(app, new String[]{"PUSH_NOTIFICATION"}, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra(FmBroadcastManager.EXTRA_DATA));
            }
        });
        return received;
    }

    /** The push server's message as the JPush SDK broadcasts it. */
    static Intent jpush(Application app, String event) {
        String pkg = app.getPackageName();
        return new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(pkg).addCategory(pkg).putExtra("event", event);
    }

    /** The push server's message as the Tencent push SDK broadcasts it. */
    static Intent tpns(Application app, String type) {
        return new Intent("com.tencent.android.xg.vip.action.PUSH_MESSAGE").setPackage(app.getPackageName()).putExtra("type", type);
    }
}

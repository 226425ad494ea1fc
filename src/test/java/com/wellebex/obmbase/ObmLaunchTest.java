/*
 * Tests the ways into the OBM container activity. A hybrid page's Wellebex open call starts
 * WellebexInitActivity, which finishes at once and starts the container on the given h5Url, with a
 * device id that carries uf20 fields. The setting screen opens the trimmed URL from its text box
 * and records it in HSOBMManager.webUrl. A recreated container keeps one fragment and one child
 * view. Without the permissions granted, pressing sure only requests them.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talsaza.femas.common.activity.FmHybridActivity;
import com.talsaza.femas.wellebex.WellebexInitActivity;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.activity.SettingActivity;
import com.wellebex.obmbase.util.HSOBMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.skylark.hybridx.views.HxWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** Launch into the OBM container. */
@RunWith(RobolectricTestRunner.class)
public class ObmLaunchTest {
    /**
     * These are the permissions granted before a launch; they are also the exact list, in this
     * order, that the setting screen must request when they are missing.
     */
    private static final String[] OBM_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    /**
     * Builds the setting screen with two URLs in its "list" extra; these fill its list view, so
     * row 1 holds b.html.
     */
    private static SettingActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.html", "http://127.0.0.1:1/b.html")));
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void hybridPageLaunchesTheContainerWithDeepData() throws Exception {
        // Permissions are granted first, because without them the container is not opened, as the
        // last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OBM_PERMISSIONS);
        Intent main = new Intent(RuntimeEnvironment.getApplication(), FmHybridActivity.class).putExtra("uri", "index.html");
        FmHybridActivity host = Robolectric.buildActivity(FmHybridActivity.class, main).setup().get();
        // The hybrid web view is the first child of the content view; exec calls the Wellebex
        // plugin's open action as a page script would, with callback id cb1.
        HxWebView hybrid = (HxWebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        hybrid.exec("Wellebex", "open", "{\"counter\":\"UFX\",\"h5Url\":\"http://127.0.0.1:1/obm.html\"}", "cb1");
        ObmPage.idle();
        // After the looper runs, the latest dialog must already be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent init = shadowOf(host).getNextStartedActivity();
        assertEquals(WellebexInitActivity.class.getName(), init.getComponent().getClassName());
        // Only create is run: the init activity finishes during onCreate, and the intent it starts
        // next is the one that opens the container.
        WellebexInitActivity initActivity = Robolectric.buildActivity(WellebexInitActivity.class, init).create().get();
        assertTrue(initActivity.isFinishing());
        ObmPage page = ObmPage.open(shadowOf(initActivity).getNextStartedActivity());
        assertEquals("http://127.0.0.1:1/obm.html", shadowOf(page.webView).getLastLoadedUrl());
        JSONObject deep = new JSONObject(ObmPage.reply(page.call("getDeviceId", "{}"))
                .getJSONObject("body").getJSONObject("data").getString("deviceId"));
        assertFalse(deep.getString("uf20_app_sys_info").isEmpty());
        assertTrue(deep.has("uf20_app_abnormal_type"));
    }

    @Test
    public void settingScreenOpensTheTypedUrl() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OBM_PERMISSIONS);
        SettingActivity activity = settings();
        ListView list = activity.findViewById(R.id.listView);
        // Clicking the second list row copies its URL into the text box.
        shadowOf(list).performItemClick(1);
        assertEquals("http://127.0.0.1:1/b.html", ((EditText) activity.findViewById(R.id.severUrl)).getText().toString());
        ((EditText) activity.findViewById(R.id.severUrl)).setText(" http://127.0.0.1:1/typed.html ");
        // The spaces around the typed URL are trimmed before the URL is opened and stored in
        // webUrl.
        activity.findViewById(R.id.sure).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObmActivity.class.getName(), open.getComponent().getClassName());
        ObmPage.idle();
        assertEquals("http://127.0.0.1:1/typed.html", shadowOf(ObmPage.open(open).webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:1/typed.html", HSOBMManager.webUrl);
    }

    @Test
    public void recreatedContainerKeepsOneWebPage() {
        ObmPage page = ObmPage.open("http://127.0.0.1:1/index.html", null);
        // Recreating must not add a second web fragment or view on top of the restored one.
        page.controller.recreate();
        ObmPage.idle();
        assertEquals(1, page.controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) page.controller.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void withoutPermissionsTheyAreAskedAndNothingOpens() {
        SettingActivity activity = settings();
        activity.findViewById(R.id.sure).performClick();
        // Without permissions, the only intent started is the permission request, so the container
        // never starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(OBM_PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}

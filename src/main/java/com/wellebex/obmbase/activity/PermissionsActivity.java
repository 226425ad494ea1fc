package com.wellebex.obmbase.activity;

import android.app.Activity;

/** Base of the host screens that open the OBM container after its permission check. */
public class PermissionsActivity extends Activity {
    /** The URL the last openOBM from this screen asked for. */
    public String LIGHT_WEBVIEW_URL = "";
}

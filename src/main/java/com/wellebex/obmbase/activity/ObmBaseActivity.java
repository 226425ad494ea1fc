package com.wellebex.obmbase.activity;

import android.os.Bundle;

import com.wellebex.gmubase.widget.PageBaseActivity;

/** Base of the OBM capture pages: sets the screen orientation before the page is built. */
public class ObmBaseActivity extends PageBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenOrientation();
        super.onCreate(savedInstanceState);
    }

    /** Fixes the page's orientation; the default keeps the manifest's. */
    public void setScreenOrientation() {
    }
}

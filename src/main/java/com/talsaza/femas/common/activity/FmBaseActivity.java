package com.talsaza.femas.common.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.talsaza.femas.common.manager.FmStorageManager;

/**
 * Base page: applies keep-screen-on and full-screen, then sets the layout named by
 * {@link #setContentView()}, so subclasses can look views up right after super.onCreate.
 */
public abstract class FmBaseActivity extends FragmentActivity {

    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = FmStorageManager.getFmSharedPreferences(this);
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(setContentView());
    }

    protected boolean isKeepScreenOn() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * @return the layout resource of this page
     */
    protected abstract int setContentView();
}

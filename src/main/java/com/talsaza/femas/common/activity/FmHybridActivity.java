package com.talsaza.femas.common.activity;

import androidx.annotation.NonNull;

import com.talsaza.femas.common.util.FmPermissionHelper;

import org.skylark.hybridx.HybridActivity;

/**
 * Hybrid page host: shows the extra "uri" from the app's assets with "params" and "options", and
 * hands permission results to {@link FmPermissionHelper}.
 */
public class FmHybridActivity extends HybridActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FmPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

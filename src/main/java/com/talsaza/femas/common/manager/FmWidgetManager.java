package com.talsaza.femas.common.manager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Shared UI widgets: the loading view shown over an activity while work runs.
 */
public class FmWidgetManager {

    private static Dialog sLoading;

    /** Shows the loading view over the activity, replacing one still shown. */
    public static void showLoading(Activity activity) {
        hideLoading();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        sLoading = dialog;
    }

    public static void hideLoading() {
        if (sLoading != null) {
            if (sLoading.isShowing()) {
                sLoading.dismiss();
            }
            sLoading = null;
        }
    }
}

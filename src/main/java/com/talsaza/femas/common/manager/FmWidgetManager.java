package com.talsaza.femas.common.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shared UI widgets shown from anywhere in the app.
 */
public class FmWidgetManager {

    private static Dialog sLoading;

    /** Shows a toast at the given gravity; callable from any thread. */
    public static void toast(Context context, String text, int duration, int gravity) {
        Runnable show = () -> {
            Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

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

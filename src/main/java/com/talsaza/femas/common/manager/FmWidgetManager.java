package com.talsaza.femas.common.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shared UI widgets shown from anywhere in the app.
 */
public class FmWidgetManager {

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
}

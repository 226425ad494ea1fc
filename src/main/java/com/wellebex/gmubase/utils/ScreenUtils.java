/*
 * Reads the display size in pixels from the context's resources. The values follow that context's
 * current configuration, so width and height swap on rotation.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

/** Display size in pixels. */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

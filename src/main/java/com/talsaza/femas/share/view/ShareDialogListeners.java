/*
 * Static register and unregister methods for FemasShareDialog listeners; neither method keeps any
 * state.
 */
package com.talsaza.femas.share.view;

public final class ShareDialogListeners {

    public static void registerListener(FemasShareDialog.IDialogListener listener) {
    }

    public static void unregisterListener(FemasShareDialog.IDialogListener listener) {
    }
}

/*
 * Supplies a builder for a single-button tip, which is the confirm dialog's builder with the
 * negative button hidden from the start.
 */
package com.talsaza.femas.common.view;

import android.app.Activity;
import android.view.View;

import com.talsaza.femas.common.view.dialog.FmConfirmDialog;

/** One-button tip: the confirm dialog without its negative button. */
public final class FmTipDialog {

    private FmTipDialog() {
    }

    public static class Builder extends FmConfirmDialog.Builder<FmConfirmDialog> {
        public Builder(Activity activity) {
            super(activity);
            // Because this runs in the constructor, a later setNegativeButtonVisibility call can
            // still show the button.
            setNegativeButtonVisibility(View.GONE);
        }
    }
}

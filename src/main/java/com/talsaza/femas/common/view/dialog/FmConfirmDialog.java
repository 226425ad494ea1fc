/*
 * Shows a confirm dialog in two stages. The Builder collects texts, listeners and the negative
 * button's visibility, and build() copies them into a new dialog's fields. onCreate later applies
 * those fields to the inflated layout. The views are looked up only in onCreate, so values must
 * come through the builder before the dialog is shown. Each button dismisses the dialog and then
 * calls its listener with the matching DialogInterface button constant.
 */
package com.talsaza.femas.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talsaza.femas.common.R;

import res.femas.lib.common.ThemeRes;

/**
 * Two-button confirm dialog with an optional title and header above its content.
 */
public class FmConfirmDialog extends Dialog {
    protected TextView tvTitle;
    protected TextView tvHeader;
    protected TextView tvContent;
    /**
     * These are written by Builder.build() and read once in onCreate.
     */
    private String title, header, content, positiveText, negativeText;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private int negativeVisibility = View.VISIBLE;

    public FmConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_dialog_confirm);
        tvTitle = findViewById(R.id.f_dialog_title);
        tvHeader = findViewById(R.id.f_dialog_header);
        tvContent = findViewById(R.id.f_dialog_content);
        // A null or empty text hides its view, which is what makes the title and header optional.
        showText(tvTitle, title);
        showText(tvHeader, header);
        showText(tvContent, content);
        Button positive = findViewById(R.id.f_dialog_positive);
        Button negative = findViewById(R.id.f_dialog_negative);
        // A null button text keeps the label the layout defines.
        if (positiveText != null) positive.setText(positiveText);
        if (negativeText != null) negative.setText(negativeText);
        negative.setVisibility(negativeVisibility);
        positive.setOnClickListener(this::onPositiveClick);
        negative.setOnClickListener(this::onNegativeClick);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void onPositiveClick(View v) {
        dismiss();
        // The dialog is already dismissed when the listener runs. With no listener, a click only
        // closes the dialog.
        if (positiveListener != null) positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

    protected void onNegativeClick(View v) {
        dismiss();
        if (negativeListener != null) negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * The builder is generic over T so a subclass builder can return its own dialog type by
     * overriding newDialog.
     */
    public static class Builder<T extends FmConfirmDialog> {
        protected final Context context;
        private String title, header, content, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private int negativeVisibility = View.VISIBLE;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The cast is unchecked. A builder typed to a dialog subclass must override this, or
         * build() hands back a plain FmConfirmDialog as T.
         */
        @SuppressWarnings("unchecked")
        protected T newDialog() {
            return (T) new FmConfirmDialog(context, ThemeRes.confirm_dialog);
        }

        public Builder<T> setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder<T> setHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder<T> setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Setting no listener means a click only dismisses the dialog.
         */
        public Builder<T> setPositiveButton(String text) {
            return setPositiveButton(text, null);
        }

        public Builder<T> setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder<T> setNegativeButton(String text) {
            return setNegativeButton(text, null);
        }

        public Builder<T> setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder<T> setNegativeButtonVisibility(int visibility) {
            this.negativeVisibility = visibility;
            return this;
        }

        public T build() {
            T built = newDialog();
            // The result is widened to FmConfirmDialog because a dialog's private fields cannot be
            // reached through the type variable T.
            FmConfirmDialog dialog = built;
            dialog.title = title;
            dialog.header = header;
            dialog.content = content;
            dialog.positiveText = positiveText;
            dialog.negativeText = negativeText;
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            dialog.negativeVisibility = negativeVisibility;
            return built;
        }
    }
}

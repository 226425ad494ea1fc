/*
 * Builds the timeout dialog in code: a message above two buttons, stacked vertically, with each
 * button forwarding to the listener given to setDialogListener.
 */
package com.wellebex.obmbaidu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tells that the liveness capture timed out; the person collects again or returns. */
public class TimeoutDialog extends Dialog {
    /**
     * May stay null; the buttons then do nothing.
     */
    private OnTimeoutDialogClickListener listener;

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    public TimeoutDialog(Context context) {
        super(context);
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText("人脸采集超时");
        layout.addView(message);
        Button recollect = new Button(context);
        recollect.setText("重新采集");
        // The listener is read at click time, so one set after the dialog is shown still receives
        // clicks. Neither button closes the dialog itself, so the listener has to dismiss it.
        recollect.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecollect();
            }
        });
        layout.addView(recollect);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReturn();
            }
        });
        layout.addView(back);
        setContentView(layout);
    }
}

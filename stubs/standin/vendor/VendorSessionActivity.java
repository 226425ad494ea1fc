// Stand-in for the video and face vendors' session screens (AnyChat AI, CloudRoom, ShiTong, Tencent
// Cloud, Aliyun, ShenZhi SDKs; none is served). It shows what the session was given and lets the
// person end it with one of the given buttons; the caller's listener turns that into the answer.
package standin.vendor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One vendor session or check, open until the person presses a button (or BACK) or close(). */
public class VendorSessionActivity extends Activity {
    /** button is the index of the pressed button, -1 for BACK; seconds is the session's length. */
    public interface Listener {
        void onEnd(Activity screen, int button, long seconds);
    }

    private static Listener listener;
    private static VendorSessionActivity current;
    private long startedAt;

    /** Starts a session screen; a negative requestCode starts it without waiting for a result. */
    public static void open(Activity from, int requestCode, String title, String detail,
                            String[] buttons, Listener sessionListener) {
        listener = sessionListener;
        Intent intent = new Intent(from, VendorSessionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("detail", detail);
        intent.putExtra("buttons", buttons);
        from.startActivityForResult(intent, requestCode);
    }

    /** Ends the open session without asking its listener; gives its length, or -1 if none is open. */
    public static long close() {
        VendorSessionActivity screen = current;
        listener = null;
        if (screen == null) {
            return -1;
        }
        current = null;
        screen.finish();
        return (SystemClock.elapsedRealtime() - screen.startedAt) / 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        startedAt = SystemClock.elapsedRealtime();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("detail"));
        layout.addView(text);
        String[] buttons = getIntent().getStringArrayExtra("buttons");
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            Button button = new Button(this);
            button.setText(buttons[i]);
            button.setOnClickListener(v -> end(index));
            layout.addView(button);
        }
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        end(-1);
    }

    private void end(int button) {
        Listener sessionListener = listener;
        listener = null;
        current = null;
        if (sessionListener != null) {
            sessionListener.onEnd(this, button, (SystemClock.elapsedRealtime() - startedAt) / 1000);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }
}

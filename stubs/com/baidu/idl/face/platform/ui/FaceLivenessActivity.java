// Stand-in for the Baidu face SDK's liveness screen (not served). The capture runs only after a
// licence is accepted, which never happens here (see b_2), so the screen shows a background and a
// cancel button; the completion handler works as the subclass expects.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.l.c_2;

import java.util.HashMap;

/** Liveness capture screen; subclasses receive the captured images in onLivenessCompletion. */
public class FaceLivenessActivity extends Activity {
    public static final String TAG = "FaceLivenessActivity";
    protected boolean mIsCompletion = false;
    protected View mViewBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.GRAY);
        mViewBg.setVisibility(View.GONE);
        layout.addView(mViewBg);
        Button close = new Button(this);
        close.setText("取消");
        close.setOnClickListener(v -> finish());
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Called when a capture ends; an OK status marks the capture complete. */
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, c_2> base64ImageCropMap,
                                     HashMap<String, c_2> base64ImageSrcMap, int currentLiveness) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

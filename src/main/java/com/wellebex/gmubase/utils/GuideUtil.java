/*
 * Shows a one-time full-screen guide overlay: an image background with a centred image button,
 * added straight to the activity's WindowManager. initGuide stores the activity, window manager
 * and status bar height in the singleton. It then checks and clears a first-run flag in the "gmu"
 * preferences, builds the layout, and posts message 1 to a main-looper handler that adds the
 * overlay 100 ms later. Tapping the button removes the overlay. The isFirst field is separate from
 * the stored flag.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class GuideUtil {
	private static GuideUtil instance;
	private ImageView imgView;
	private WindowManager windowManager;
	RelativeLayout guideLayout;
	private Context context;
	private boolean isFirst = true;
	public int statusHeight;
	
	private SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private GuideUtil() {
	}

	/**
	 * Bound to the main looper, so addView runs on the UI thread. Case 1 relies on context,
	 * statusHeight and guideLayout having been set by initGuide.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.format = PixelFormat.RGBA_8888;
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.width = ScreenUtils.getScreenWidth(context);

				// The height is reduced by the status bar. For example, 1920 − 63 gives 1857 px.
				params.height = ScreenUtils.getScreenHeight(context)
						- statusHeight;
				try {
					windowManager.addView(guideLayout, params);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A lazy singleton created under the class lock, so each initGuide call overwrites the fields
	 * left by the previous one.
	 */
	public static GuideUtil getInstance() {
		synchronized (GuideUtil.class) {
			if (instance == null) {
				instance = new GuideUtil();
			}
		}
		return instance;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		if (is == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	public void initGuide(final Activity context,int backgroundResId,int btnResId) {
		this.context = context;
		windowManager = context.getWindowManager();
		sharedPreferences = context.getSharedPreferences("gmu",Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		Resources res = context.getResources();
		// This runs before the first-run check, so statusHeight is set even when the guide is
		// skipped.
		statusHeight = res.getDimensionPixelSize(res.getIdentifier(
				"status_bar_height", "dimen", "android"));
		// A missing key defaults to "true", so the first call on a fresh install builds the guide.
		if (sharedPreferences.getString("isFirst", "true").equals("false")) {
			return;
		}
		// The flag is saved before the overlay appears, so the guide shows at most once even if
		// the button is never tapped.
		editor.putString("isFirst", "false");
		editor.commit();

		imgView = new ImageView(context);
		guideLayout = new RelativeLayout(context);

		guideLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		BitmapDrawable backgroundDrawable = new BitmapDrawable(context.getResources(),readBitMap(context, backgroundResId));
		guideLayout.setBackgroundDrawable(backgroundDrawable);

		// The button is 100×50 dp converted to pixels. At density 3.0 this gives 300×150 px.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (100 * (context
				.getResources().getDisplayMetrics().density)),
				(int) (50 * context.getResources().getDisplayMetrics().density));
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgView.setLayoutParams(buttonParams);

		BitmapDrawable buttonDrawable = new BitmapDrawable(context.getResources(),
				readBitMap(context, btnResId));
		imgView.setBackgroundDrawable(buttonDrawable);
		guideLayout.addView(imgView);

		handler.sendEmptyMessageDelayed(1, 100);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("isFirst", "false");
				editor.commit();
				// Removes the overlay through the activity's window manager, the same one it was
				// added to.
				context.getWindowManager().removeView(guideLayout);
			}
		});
	}

	/**
	 * Returns only the in-memory field, which initGuide neither reads nor updates.
	 */
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

}

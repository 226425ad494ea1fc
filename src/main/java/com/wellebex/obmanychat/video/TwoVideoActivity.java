/*
 * Hosts a video session in a full-screen white RelativeLayout that keeps the screen on, handing
 * itself to the VideoManager singleton and then starting it. The layout is built in
 * onSetContentView and used in onInitPage. Pause, restart and resume are forwarded to the manager
 * before the superclass handlers run. The back key is consumed, so it cannot close the page.
 */
package com.wellebex.obmanychat.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.widget.PageBaseActivity;

public class TwoVideoActivity extends PageBaseActivity {
	public RelativeLayout relativeLayout;
	public Context context;
	public TwoVideoActivity viewActivity;
	public VideoManager videoHandle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onInitPage() {
		// Any exception while binding or starting the manager ends the activity. That includes a
		// null relativeLayout if onSetContentView has not built it yet.
		try {
			viewActivity = this;
			videoHandle = VideoManager.getInstance();
			videoHandle.setActivity(viewActivity, this);
			Log.i("tag", "要开始双向视频了");
			videoHandle.start();
			relativeLayout.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		} catch (Exception e) {
			finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed while the video session is running
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		videoHandle.onPause();
		super.onPause();
	}

	@Override
	public void onRestart() {
		videoHandle.onRestart();
		super.onRestart();
	}

	@Override
	public void onResume() {
		videoHandle.onResume();
		super.onResume();
	}

	@Override
	public void onSetContentView(Context ctx, ViewGroup container) {

		// Keeps the display awake for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(lp);
		relativeLayout.setClipChildren(false);
		this.setContentView(relativeLayout);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

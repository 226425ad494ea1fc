/*
 * Every page is built inside one RelativeLayout that holds a full-size FrameLayout, and subclasses
 * only ever replace the FrameLayout's children. Input parameters come from the GmuConfig that
 * GmuManager puts in the Intent; otherwise they stay an empty object. The activity also records
 * the raw Y of the last touch-down for callers to read, and forwards activity results to one
 * registered listener.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * A framework page: a base layout (in the window's FrameLayout) holding the page's content area.
 * onCreate reads the input params, lets the subclass build its content (onSetContentView; its
 * setContentView calls fill the content area), then runs onInitPage.
 */
public class PageBaseActivity extends Activity {

    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** The page's layout: the view that holds its content. */
    public static class PageLayout {
        private final FrameLayout content;

        PageLayout(FrameLayout content) {
            this.content = content;
        }

        public View getContent() {
            return content;
        }
    }

    protected JSONObject mInputParam = new JSONObject();
    private RelativeLayout mBaseLayout;
    private PageLayout mLayout;
    private IActivityEvent mIActivityEvent;
    private int mLastTouchDownY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GmuConfig config = getIntent().getParcelableExtra(GmuManager.BUNDLE_KEY_GMU_CONFIG);
        // If the extra is absent, for example when the page was started without GmuManager,
        // mInputParam stays an empty object.
        if (config != null) {
            mInputParam = config.getInputParams();
        }
        mBaseLayout = new RelativeLayout(this);
        FrameLayout content = new FrameLayout(this);
        mBaseLayout.addView(content, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout = new PageLayout(content);
        // super is used here so the base layout goes into the window and not into the content area
        // that the overrides target.
        super.setContentView(mBaseLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is created only after the window holds the base layout; the instance is not kept by
        // this class.
        new GlobalLayoutForSoftInputDisplayedAdapter(this);
        // The subclass builds its content first, so onInitPage runs with that content already in
        // place.
        onSetContentView(this, content);
        onInitPage();
    }

    protected void onSetContentView(Context context, ViewGroup container) {
    }

    protected void onInitPage() {
    }

    /**
     * Both overrides use mLayout, so they work only after onCreate has built it.
     */
    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = (FrameLayout) mLayout.getContent();
        // The area is cleared first, so each call replaces the content instead of stacking new
        // content on top.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout content = (FrameLayout) mLayout.getContent();
        content.removeAllViews();
        content.addView(view);
    }

    public RelativeLayout getBaseLayout() {
        return mBaseLayout;
    }

    public PageLayout getmLayout() {
        return mLayout;
    }

    /**
     * Only one listener is kept; setting another replaces it and null removes it.
     */
    public void setIActivityEvent(IActivityEvent event) {
        mIActivityEvent = event;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIActivityEvent != null) {
            mIActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN updates the value; moves and ups leave the last press position in
        // place.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The raw Y is in screen coordinates, not relative to any view.
            mLastTouchDownY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void resetTouchDown() {
        // -1 means no touch-down has been recorded since the last reset.
        mLastTouchDownY = -1;
    }

    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }
}

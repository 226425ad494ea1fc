/*
 * Watches every global layout pass of an activity's base layout and adapts it to the on-screen
 * keyboard. Each pass reads the window's visible display frame. When a listener is set, the pass
 * reports keyboard height changes and also notes rotation. It then acts on the focused view: for a
 * WebView it shrinks or restores the base layout's height; otherwise, depending on the window's
 * soft input mode, it either scrolls an ancestor of the focused view (pan) or shifts the base
 * layout's bottom margin (resize). hideSoftInputWindow shares frameLayoutParams, BaseLayoutHeight,
 * usableHeightPrevious and the remembered focused view with the listener, and it undoes the
 * WebView resize.
 */
package com.wellebex.gmubase.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.widget.PageBaseActivity;

public class GlobalLayoutForSoftInputDisplayedAdapter implements ViewTreeObserver.OnGlobalLayoutListener {
    private PageBaseActivity mActivity;
    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    private boolean mOldScrollContainer = true;
    private boolean mScrolled = false;
    private View mSoftInputAttachedWindow = null;
    /**
     * In resize mode, 0 means no baseline has been taken yet.
     */
    private int mPreviousBottom = 0;
    private FrameLayout.LayoutParams frameLayoutParams;

    private IKeyBoardHeightChanged mKeyBoardListener;
    /**
     * A value of -1 means no baseline yet; both are refreshed to the current frame at the end of
     * every listener-enabled pass.
     */
    private int mLastActivityBottom = -1, mLastActivityRight = -1;

    /**
     * Integer.MIN_VALUE marks "no pan scroll to undo"; otherwise it holds the vertical offset
     * applied so it can be reversed.
     */
    private int mHeightDifferece = Integer.MIN_VALUE;
    private View mViewParent = null;
    /**
     * Reset to -1 to force the next qualifying height to be reported even if it equals the
     * previous report.
     */
    private int mLastKeyBoardHeight = -1;
    private int mLastOritation = -1;

    // wxedittext 请求键盘
    private int[] location;
    private int locationY;

    /**
     * Holds the base layout height saved before the WebView was shrunk, and -1 means nothing has
     * been saved.
     */
    private int BaseLayoutHeight = -1;
    private boolean isScreenChanged = false;
    private int usableHeightPrevious;
    private int mLastscreenOrientation = -1;

    /**
     * The cast requires the base layout's parent to be a FrameLayout; otherwise construction
     * throws ClassCastException. Registration starts callbacks immediately.
     */
    public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity activity) {
        mActivity = activity;
        RelativeLayout baseLayout = activity.getBaseLayout();
        frameLayoutParams = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 计算webview可用的高度
     */
    private int computeUsableHeight() {
        // The bottom edge of the visible frame moves up when the keyboard covers the window, so a
        // smaller result means less room for the WebView.
        Rect r = new Rect();
        mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    public void hideSoftInputWindow() {
        if (null != mActivity) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                if (null != mSoftInputAttachedWindow) {
                    imm.hideSoftInputFromWindow(mSoftInputAttachedWindow.getWindowToken(), 0);
                    mSoftInputAttachedWindow = null;
                }
            }
            // The layout change is posted to the UI thread; usableHeightPrevious is re-read there
            // so that the next onGlobalLayout does not treat the restored height as a new keyboard
            // change.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseLayoutHeight != -1 && null != frameLayoutParams) {
                        frameLayoutParams.height = BaseLayoutHeight;
                    }
                    if (mActivity.getBaseLayout() != null) {
                        mActivity.getBaseLayout().requestLayout();
                        usableHeightPrevious = computeUsableHeight();
                    }
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mActivity == null) {
            return;
        }
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int sdk = Build.VERSION.SDK_INT;
        // Below API 17 the size stays (0,0), so the quarter-screen and four-fifths thresholds
        // below become 0 and almost any bottom change qualifies.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }
        if (mKeyBoardListener != null) {
            // An unchanged right edge means the same width, so the old bottom stays as the
            // baseline, except in portrait when the bottom sits above size.x, where the current
            // frame is adopted instead.
            if (mLastActivityRight == r.right) {
                if (size.x < size.y && r.bottom < size.x) {
                    // 小窗模式，底部不可低于半屏
                    mLastActivityBottom = r.bottom;
                    mLastKeyBoardHeight = -1;
                }
            } else {
                // 旋转屏幕，直接相信新的bottom值
                mLastActivityBottom = r.bottom;
                mLastKeyBoardHeight = -1;
            }
            if (mLastActivityBottom != -1) {
                // The height is the drop of the bottom edge since the previous pass. For example,
                // on a 1080x2340 screen a move from 2340 to 1400 gives 940, which exceeds 2340/4 =
                // 585 and is reported.
                int keyBoardHeight = mLastActivityBottom - r.bottom;
                if (keyBoardHeight != 0 && Math.abs(keyBoardHeight) > size.y / 4) {
                    if (keyBoardHeight < 0)
                        keyBoardHeight = 0; // 软键盘收起高度为0
                    // A closing move is clamped to 0 and reported only if the bottom is now below
                    // four-fifths of the screen height (1872 in the example); smaller shifts count
                    // as navigation-bar changes.
                    if (keyBoardHeight != 0 || r.bottom > size.y * 4 / 5){ // keyBoardHeight==0 的时候,论证应该是虚拟按键出现、消失，虚拟键盘不得高于绑定的layout的1/5,假设layout占满全屏
                        if (keyBoardHeight != mLastKeyBoardHeight) {
                            mKeyBoardListener.onChanged(keyBoardHeight);
                            mLastKeyBoardHeight = keyBoardHeight;
                        }
                    }
                }
            }
            mLastActivityBottom = r.bottom;
            mLastActivityRight = r.right;
        }

        // Only the non-WebView path updates mLastOritation, and early returns skip it, so a
        // rotation may be detected a pass later.
        int currOritation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        if (mLastOritation != currOritation && mLastOritation != -1) {
            mActivity.resetTouchDown();
        }
        final int screenOritation =  mActivity.getResources().getConfiguration().orientation;
        if (mLastscreenOrientation != screenOritation && mLastscreenOrientation != -1) {
            // 屏幕发生了旋转
            isScreenChanged = true;
        }

        int touchDownY = mActivity.getLastTouchDownY();
        View v = mActivity.getCurrentFocus();
        // With no focused view the pass ends here, before the WebView or pan/resize handling.
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            // The view is remembered only while the input method is active, so that
            // hideSoftInputWindow can hide the keyboard through its window token.
            mSoftInputAttachedWindow = v;
        }
        // 解决请求 wxedittext时 webview的上移
        location = new int[2];
        v.getLocationOnScreen(location);
        locationY = location[1];

        // The check matches on class name, so any class whose name contains "WebView" takes this
        // path.
        if (v.getClass().getName().contains("WebView")) {
            int usableHeightNow = computeUsableHeight();

            if (usableHeightNow != usableHeightPrevious && frameLayoutParams != null) {
                int baseHeight = mActivity.getBaseLayout().getHeight();
                int heightDifference = baseHeight - usableHeightNow;
                // After a rotation the saved height is merged with the current one, taking the
                // larger in portrait and the smaller in landscape.
                if (isScreenChanged) {
                    if (screenOritation == Configuration.ORIENTATION_PORTRAIT) {
                        BaseLayoutHeight = Math.max(BaseLayoutHeight, baseHeight);
                    } else {
                        BaseLayoutHeight = Math.min(BaseLayoutHeight, baseHeight);
                    }
                }
                // For example, with baseHeight 2200 and usable 1300 the difference of 900 exceeds
                // 550, so 2200 is saved and the height becomes 2200 - 900 = 1300.
                if (heightDifference > (baseHeight / 4)) {
                    // 键盘弹出
                    if (!isScreenChanged) {
                        BaseLayoutHeight = baseHeight;
                        isScreenChanged = false;
                    }
                    frameLayoutParams.height = baseHeight - heightDifference;

                } else {
                    // keyboard probably just became hidden
                    // 直接恢复成没有弹出输入法之前的状态

                    if (BaseLayoutHeight != -1) {
                        frameLayoutParams.height = BaseLayoutHeight;
                    } else {
                        frameLayoutParams.height = baseHeight;
                    }
                    isScreenChanged = false;
                }

                mActivity.getBaseLayout().requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
            mLastscreenOrientation = screenOritation;
        } else {
            int softInputMode = params.softInputMode;
            // The soft input mode field packs several flags, so both modes are tested by masking
            // rather than by equality.
            if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                // 系统会扯Activity的layout上去,需要修改GMU Layout来配合系统的扯动作
                View layout = (View) v.getParent();
                if (layout != null) {
                    int heightDiff = 0;
                    int contentHeight = mActivity.getWindow().getDecorView().getHeight();
                    // The keyboard counts as open only when the visible bottom is above
                    // four-fifths of the decor view height.
                    if (r.bottom < contentHeight * 4 / 5) {
                        //输入法已经弹起，并且有效
                        if (!mScrolled) {
                            // A 150-pixel margin below the touch point is kept visible. For
                            // example, a touch at 1800 becomes 1950, and with a visible bottom of
                            // 1400 the ancestor scrolls by 550.
                            touchDownY += 150; // 规定输入内容范围
                            if (touchDownY > r.bottom && !v.getClass().getName().contains("WXEditText")) {
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                    mOldScrollContainer = true;
                                } else {
                                    mOldScrollContainer = layout.isScrollContainer();
                                }
                                boolean scrollContainer = mOldScrollContainer;
                                // The walk climbs parents until one is a scroll container. Only
                                // when it reaches the content or base layout is that view forced
                                // to scroll and remembered in mViewParent, which is the only view
                                // scrolled back later.
                                while (!scrollContainer) {
                                    scrollContainer = layout.isScrollContainer();
                                    if (layout == mActivity.getmLayout().getContent()
                                            || layout == mActivity.getBaseLayout()) {
                                        layout.setScrollContainer(true);
                                        mViewParent = layout;
                                        break;
                                    }
                                    if (!scrollContainer) {
                                        layout = (View) layout.getParent();
                                    }
                                }
                                mScrolled = true;
                                heightDiff = touchDownY - r.bottom;
                                // mOldScrollX is never reassigned, so the horizontal part of every
                                // scrollBy is 0.
                                layout.scrollBy(mOldScrollX, heightDiff);
                                mHeightDifferece = heightDiff;
                                layout.requestLayout();
                            }
                        }
                        // For WXEditText the view's own on-screen top, rather than the last touch,
                        // is used as the point that must stay visible.
                        if (!mScrolled && (locationY + 150) > r.bottom && v.getClass().getName().contains("WXEditText")) {
                            // wxedittext 请求键盘
                            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                mOldScrollContainer = true;
                            } else {
                                mOldScrollContainer = layout.isScrollContainer();
                            }
                            boolean scrollContainer = mOldScrollContainer;
                            while (!scrollContainer) {
                                scrollContainer = layout.isScrollContainer();
                                if (layout == mActivity.getmLayout().getContent()
                                        || layout == mActivity.getBaseLayout()) {
                                    layout.setScrollContainer(true);
                                    mViewParent = layout;
                                    break;
                                }
                                if (!scrollContainer) {
                                    layout = (View) layout.getParent();
                                }
                            }
                            mScrolled = true;
                            heightDiff = (locationY + 150) - r.bottom;
                            layout.scrollBy(mOldScrollX, heightDiff);
                            mHeightDifferece = heightDiff;
                            layout.requestLayout();
                        }
                    } else {
                        //输入法已经收起
                        if (mScrolled) {
                            mScrolled = false;
                            if (null != mViewParent) {
                                // The scroll is undone by the exact saved offset, and the
                                // scroll-container flag is restored to the value read before the
                                // scroll.
                                mViewParent.scrollBy(mOldScrollX, 0 - mHeightDifferece);
                                mViewParent.setScrollContainer(mOldScrollContainer);
                                mHeightDifferece = Integer.MIN_VALUE;
                                mViewParent = null;
                            }
                        }
                    }
                }
                mPreviousBottom = r.bottom;
            } else if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                // 系统会调整Activity的layout范围,需要修改GMU Layout的bottom层叠范围
                if(0 == mPreviousBottom) {
                    mPreviousBottom = r.bottom;
                }
                if (mPreviousBottom == r.bottom) {
                    return;
                }
                // Adding r.top converts the layout's bottom into the same screen coordinates as
                // r.bottom.
                int gmuBottom = mActivity.getBaseLayout().getBottom() + r.top;
                // A positive value means the visible bottom rose, that is, the keyboard opened.
                int diff = mPreviousBottom - r.bottom;
                // The margin is left alone when the base layout already ends at or above the new
                // keyboard edge, or when it already ends at or below the edge as the keyboard
                // closes.
                if(0 != gmuBottom && diff > 0 && gmuBottom <= r.bottom) {
                    // 假键盘拉起的情况,假设panel是js控制弹起,则当osb的位置已经等于软键盘的位置的时候, 不报给native数值
                    mPreviousBottom = r.bottom;
                    return;
                } else if(0 != gmuBottom && diff < 0 && gmuBottom >= r.bottom) {
                    // 假键盘关闭的情况:现在的底部位置已经大于等于上次软键盘的位置,不通知
                    mPreviousBottom = r.bottom;
                    return;
                }

                // For example, with a move from 2340 to 1400 and the base layout bottom at 2340,
                // the margin grows by 940. On closing, diff is -940 and shrinks it back.
                frameLayoutParams.bottomMargin += diff;
                mActivity.getBaseLayout().requestLayout();
                mPreviousBottom = r.bottom;
            }
            mLastOritation = currOritation;
        }
    }
    /**
     * Keyboard-height reporting runs only once a listener is set, and until then no baseline
     * bottom is recorded.
     */
    public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
        mKeyBoardListener = listener;
    }
}

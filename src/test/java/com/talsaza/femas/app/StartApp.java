/*
 * Walks the app's start the way a user would and prints each screen, stopping at the first screen
 * whose content is a WebView. Each of up to 200 steps taps the positive button of a showing
 * dialog, builds whatever activity the splash started, pages through a guide and returns its
 * result to the splash, then advances the looper 100 ms and sleeps 10 ms. texts flattens a view
 * tree into the one-line summary used for both dialogs and screens.
 */
package com.talsaza.femas.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talsaza.femas.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.skylark.hybridx.views.HxWebView;

/**
 * Starts the app as a phone would (README: mvn -B -ntp test -Dtest=StartApp) and prints each screen:
 * launcher, policy consent (agreed), user guide (paged through, ended by tapping the last page),
 * hybrid main page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = new LocalServer().start();
        try {
            // The same launch as AppStartTest, so the splash has already run its first 1600 ms.
            Activity screen = AppStartTest.launch(RuntimeEnvironment.getApplication(), null).get();
            print(screen);
            // 200 steps give about 20 seconds of looper time before giving up.
            for (int step = 0; step < 200; step++) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // isShowing keeps a dialog that has already closed from being tapped again.
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
                    System.out.println("  -> tap 同意");
                    dialog.findViewById(R.id.f_dialog_positive).performClick();
                }
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    // Builds whichever activity was started, looked up from the intent's class
                    // name.
                    Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    print(opened);
                    // A WebView as the content's first child marks the main page, where the walk
                    // ends.
                    if (opened.findViewById(android.R.id.content) instanceof ViewGroup
                            && ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView) {
                        return;
                    }
                    ViewPager pager = opened.findViewById(R.id.f_view_pager);
                    if (pager != null) {
                        // Shows every page in turn, without animation, counting from the adapter.
                        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                            pager.setCurrentItem(page, false);
                            System.out.println("  guide page " + (page + 1) + "/" + pager.getAdapter().getCount()
                                    + ": " + texts(opened.findViewById(android.R.id.content)));
                        }
                        System.out.println("  -> tap the last page's image");
                        // Tapping the last page's image finishes the guide, and its result code
                        // goes back to the splash as the guide would return it.
                        AppStartTest.lastGuidePage(pager).performClick();
                        shadowOf(screen).receiveResult(next, shadowOf(opened).getResultCode(), null);
                    }
                }
                // Advances the splash's timers; the short real sleep lets network threads deliver.
                AppStartTest.runFor(100);
                Thread.sleep(10);
            }
            // Reached only after all 200 steps pass without a WebView screen.
            System.out.println("the main page did not open");
        } finally {
            // Stopped even when a step throws, freeing the port.
            server.stop();
        }
    }

    /**
     * Prints the activity's name and its content's first child: for the hybrid view its loaded
     * URL, params and options, otherwise the window background's resource name and the visible
     * texts.
     */
    private static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        View content = activity.findViewById(android.R.id.content);
        // Falls back to the content view itself when it has no children.
        View root = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0 ? ((ViewGroup) content).getChildAt(0) : content;
        if (root instanceof HxWebView) {
            System.out.println("  page: " + shadowOf((WebView) root).getLastLoadedUrl());
            System.out.println("  params: " + ((HxWebView) root).getParams());
            System.out.println("  options: " + ((HxWebView) root).getOptions());
        } else {
            TypedValue background = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
            System.out.println("  window background: " + activity.getResources().getResourceEntryName(background.resourceId));
            System.out.println("  shows: " + texts(root));
        }
    }

    /**
     * Returns bracketed text for each visible TextView that has text, [image] for an ImageView
     * with a drawable, and the page number for a ViewPager instead of its pages; other groups join
     * their children's results in order. Hidden or null views give an empty string, which also
     * drops their whole subtree.
     */
    private static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).length() == 0 ? "" : "[" + ((TextView) view).getText() + "] ";
        // Checked before the ViewGroup case so a pager's pages are not listed; page 0 prints as
        // guide image 1.
        if (view instanceof ViewPager) return "[guide image " + (((ViewPager) view).getCurrentItem() + 1) + "] ";
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() == null ? "" : "[image] ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}

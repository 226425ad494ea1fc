/*
 * Hosts an FmHybridActivity opened on index.html and takes its HxWebView as the first child of the
 * content view, so tests invoke plugins through exec just as page script would. Answers are read
 * back from the last JavaScript the shadow web view evaluated.
 */
package com.talsaza.femas.deep.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.talsaza.femas.common.activity.FmHybridActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.skylark.hybridx.views.HxWebView;

/** The hybrid main page: calls plugins through its HxWebView.exec and reads the answers. */
public class PageCalls {

    public final FmHybridActivity activity = Robolectric.buildActivity(FmHybridActivity.class,
            new Intent().putExtra("uri", "index.html")).setup().get();
    public final HxWebView webView = (HxWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    /**
     * Each call gets a fresh callback id (cb1, cb2, …), so an earlier answer is never mistaken for
     * the current one.
     */
    private int seq;

    /** Calls the plugin as the page would and waits for the answer: [callbackId, success, data]. */
    public JSONArray call(String plugin, String action, String content) throws Exception {
        String id = "cb" + (++seq);
        webView.exec(plugin, action, content, id);
        return await(id);
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 10 ms each round, which gives
     * about 15 s before failing; only the last evaluated script is checked, so an answer already
     * replaced by a later one is not found.
     */
    public JSONArray await(String id) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            String mark = "onHybridCallback(\"" + id + "\"";
            if (js != null && js.contains(mark)) {
                // The offset 17 is the length of onHybridCallback( plus the opening quote is
                // excluded, so the slice starts at the quoted id and drops the closing
                // parenthesis: "...onHybridCallback(\"cb1\",true,\"OFF\")" becomes the array
                // ["cb1",true,"OFF"].
                return new JSONArray("[" + js.substring(js.indexOf(mark) + 17, js.length() - 1) + "]");
            }
            Thread.sleep(10);
        }
        fail("no answer for " + id);
        // fail always throws; this return only satisfies Java's rule that the method must return a
        // value.
        return null;
    }
}

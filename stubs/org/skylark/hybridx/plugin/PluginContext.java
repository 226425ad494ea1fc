// Stand-in for the hybrid container's plugin call context (the container itself is not served).
package org.skylark.hybridx.plugin;

import android.app.Activity;

/** One page call: the activity that hosts the page and the way back to the page's callback. */
public interface PluginContext {

    Activity getActivity();

    void callback(boolean success, String data);
}

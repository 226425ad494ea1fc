/*
 * Forwards every call to WellebexInitActivity.launch with the page's activity and content,
 * ignoring action; destroy has no state to release.
 */
package com.talsaza.femas.wellebex.plugin;

import com.talsaza.femas.wellebex.WellebexInitActivity;

import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

public class FMWellebexPlugin implements HybridPlugin {

    public FMWellebexPlugin() {
    }

    @Override
    public void execute(PluginContext callbackContext, String action, String content) {
        WellebexInitActivity.launch(callbackContext.getActivity(), content);
    }

    @Override
    public void destroy() {
    }
}

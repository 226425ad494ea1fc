/*
 * Wraps FMWellebexPlugin, creating it on the first execute and reusing it afterwards. destroy
 * calls its destroy and drops the reference, so a later execute builds a new instance.
 */
package com.talsaza.femas.wellebex.plugin;

import org.skylark.hybridx.plugin.HybridPlugin;
import org.skylark.hybridx.plugin.PluginContext;

/**
 * Wellebex 对接插件
 */
public class WellebexPlugin implements HybridPlugin {
    private FMWellebexPlugin delegate;

    @Override
    public void execute(PluginContext callbackContext, String action, String content) {
        FMWellebexPlugin impl = this.delegate;
        if (impl == null) {
            impl = new FMWellebexPlugin();
            delegate = impl;
        }
        impl.execute(callbackContext, action, content);
    }

    @Override
    public void destroy() {
        FMWellebexPlugin impl = this.delegate;
        if (impl != null) {
            impl.destroy();
            this.delegate = null;
        }
    }
}

package com.talsaza.femas.wellebex.plugin;

import org.skylark.hybridx.h0.b_2;
import org.skylark.hybridx.h0.c_2;

/**
 * Wellebex 对接插件
 */
public class WellebexPlugin implements b_2 {
    private FMWellebexPlugin delegate;

    @Override
    public void execute(c_2 callbackContext, String action, String content) {
        // The delegate is created on the first execute and reused after that. destroy releases it,
        // so a later execute builds a new one.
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

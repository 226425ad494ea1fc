package com.talsaza.femas.wellebex.plugin;

import com.talsaza.femas.wellebex.WellebexInitActivity;

import org.skylark.hybridx.h0.b_2;
import org.skylark.hybridx.h0.c_2;

public class FMWellebexPlugin implements b_2 {

    public FMWellebexPlugin() {
    }

    @Override
    public void execute(c_2 callbackContext, String action, String content) {
        // The action is ignored. Every call launches with content as the parameter JSON.
        WellebexInitActivity.launch(callbackContext.c(), content);
    }

    @Override
    public void destroy() {
    }
}

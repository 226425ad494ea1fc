package com.wellebex.gmubase.manager;

import android.content.Context;

/**
 * Entry of the light hybrid framework: keeps the application context for the framework's
 * settings and page routes. Safe to call on every launch.
 */
public class HybridCore {

    private static Context sContext;

    public static class InstantiationException extends Exception {
        public InstantiationException(String message) {
            super(message);
        }
    }

    public static void initHybridFramework(Context context) throws InstantiationException {
        if (context == null) {
            throw new InstantiationException("no context");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}

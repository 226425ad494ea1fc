// Stand-in for the hybrid container's manager (the container itself is not served): it reads the
// plugin registry that ships with the app and keeps the app-update settings.
package org.skylark.hybridx;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.skylark.hybridx.plugin.HybridPlugin;

import java.io.InputStream;
import java.util.Properties;

public class HybridXManager {

    /** Plugin registry in the app's assets: one line a plugin, {@code name=class}. */
    public static final String PLUGINS_FILE = "hybridx/plugins.properties";
    private static final String TAG = "HybridXManager";
    private static final HybridXManager INSTANCE = new HybridXManager();

    private final Properties plugins = new Properties();
    private Application application;
    private String appUpdateHost, appUpdateKey, appUpdateSecret;
    private boolean autoCheckUpdate;

    public static HybridXManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        this.application = app;
        plugins.clear();
        try (InputStream in = app.getAssets().open(PLUGINS_FILE)) {
            plugins.load(in);
        } catch (Exception e) {
            Log.w(TAG, "no plugin registry: " + e);
        }
    }

    public void setAppUpdate(String host, String key, String secret, boolean autoCheck) {
        this.appUpdateHost = host;
        this.appUpdateKey = key;
        this.appUpdateSecret = secret;
        this.autoCheckUpdate = autoCheck;
    }

    public String getAppUpdateHost() {
        return appUpdateHost;
    }

    public boolean isAutoCheckUpdate() {
        return autoCheckUpdate;
    }

    public Context getContext() {
        return application;
    }

    /** A new instance of the plugin registered under {@code name}, or null when none is. */
    public synchronized HybridPlugin createPlugin(String name) {
        String className = plugins.getProperty(name);
        if (className == null) {
            return null;
        }
        try {
            return (HybridPlugin) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create plugin " + name, e);
            return null;
        }
    }
}

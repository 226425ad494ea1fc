// Stand-in for the hybrid container's manager (the container itself is not served): it reads the
// plugin registry that ships with the app; it runs no app-update check.
package org.skylark.hybridx;

import android.app.Application;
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

    public static HybridXManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        plugins.clear();
        try (InputStream in = app.getAssets().open(PLUGINS_FILE)) {
            plugins.load(in);
        } catch (Exception e) {
            Log.w(TAG, "no plugin registry: " + e);
        }
    }

    public void setAppUpdate(String host, String key, String secret, boolean autoCheck) {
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

package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Opens framework pages by route: "gmu://name" names a page activity in the route table
 * gmu/routes.properties (the copy in the app's files when present, else the asset).
 */
public class GmuManager {

    public static final String BUNDLE_KEY_GMU_CONFIG = "bundle_key_gmu_config";
    public static final String ROUTES = "gmu/routes.properties";
    private static GmuManager sInstance;

    public static synchronized GmuManager getInstance() {
        if (sInstance == null) {
            sInstance = new GmuManager();
        }
        return sInstance;
    }

    /**
     * Starts the page of the route with params as its input. Returns false when no page has that
     * name.
     */
    public boolean openGmu(Activity activity, String url, JSONObject params, Bundle extras) throws JSONException {
        String className = routes(activity).getProperty(Uri.parse(url).getHost());
        if (className == null) {
            return false;
        }
        GmuConfig config = new GmuConfig(null);
        config.setValue("inputParams", params == null ? new JSONObject() : params);
        Intent intent = new Intent();
        intent.setClassName(activity, className.trim());
        intent.putExtra(BUNDLE_KEY_GMU_CONFIG, config);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        return true;
    }

    private static Properties routes(Context context) {
        Properties routes = new Properties();
        File copy = new File(context.getFilesDir(), ROUTES);
        try (InputStream in = copy.exists() ? new FileInputStream(copy) : context.getAssets().open(ROUTES)) {
            routes.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return routes;
    }
}

/*
 * Recursively mirrors the gmu asset tree into the app's files directory and overwrites files of
 * the same name. An IOException anywhere stops the copy and is only logged.
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the framework's files (the "gmu" asset folder: page routes) into the app's files, where
 * the framework reads them.
 */
public class ObmGmuManger {
    private static final String GMU_DIR = "gmu";

    public static void copyFilesFromAssets() {
        Context context = HSOBMManager.getContext();
        try {
            copy(context.getAssets(), GMU_DIR, new File(context.getFilesDir(), GMU_DIR));
        } catch (IOException e) {
            Log.e("obm ObmGmuManger", "copy failed: " + e.getMessage());
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        // A non-empty listing marks a folder. A name with no entries is opened and copied as a
        // single file, so gmu/a/b.json becomes files/gmu/a/b.json.
        String[] names = assets.list(path);
        if (names != null && names.length > 0) {
            target.mkdirs();
            for (String name : names) {
                copy(assets, path + "/" + name, new File(target, name));
            }
            return;
        }
        // FileOutputStream truncates an existing target, so each call replaces earlier copies.
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

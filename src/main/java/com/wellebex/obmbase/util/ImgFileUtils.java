package com.wellebex.obmbase.util;

import android.os.Environment;

/** The OBM picture folders on external storage, as the other OBM files (certificates, PDFs). */
public class ImgFileUtils {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WELLEBEX_OBM";
    /** Card-scanner pictures. */
    public static String HH_DIR_IMG = ROOT + "/hh";
    /** Card recognizer work folder. */
    public static String HH_DIR_TMP = ROOT + "/hh/tmp";

    /** The picture folder, without a trailing separator. */
    public static String getStorageDirectory() {
        return ROOT + "/image";
    }

    /** Deletes a file, or everything inside a folder. */
    public static void deleteFile(String path) {
        LogFileUtils.deleteFile(path);
    }
}

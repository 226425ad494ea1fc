package com.talsaza.femas.common.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public final class FmFileUtil {

    private FmFileUtil() {
    }

    /**
     * The file {@code fileName} in the app's external files folder of type {@code dirType} (the
     * internal files folder when no external storage is mounted); the folder is created.
     */
    public static File setExternalFile(Context context, String dirType, String fileName) {
        File dir = context.getExternalFilesDir(dirType);
        if (dir == null) dir = new File(context.getFilesDir(), dirType);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * The file behind a path, a file:// URI or a content:// URI (copied into the cache folder), or
     * null when it cannot be read.
     */
    public static File getFileFromUrl(Context context, String pathOrUri) {
        if (FmStringUtil.isNullOrEmpty(pathOrUri)) return null;
        Uri uri = Uri.parse(pathOrUri);
        if ("content".equals(uri.getScheme())) {
            File copy = new File(context.getCacheDir(), uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                return copy;
            } catch (Exception e) {
                return null;
            }
        }
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : pathOrUri);
        return file.isFile() ? file : null;
    }

    /**
     * The MIME type told by the file name's extension, or null when unknown.
     */
    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}

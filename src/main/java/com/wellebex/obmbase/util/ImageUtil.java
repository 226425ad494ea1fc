package com.wellebex.obmbase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Images as Base64 JPEG text for the page, sizes in KiB. */
public class ImageUtil {

    /** Lowers the JPEG quality (down to 10), then the size, until the JPEG is at most maxSize KiB. */
    public static String getZoomImageBase64(Bitmap bitmap, double maxSize) {
        int quality = 100;
        byte[] jpeg = jpeg(bitmap, quality);
        while (jpeg.length / 1024.0 > maxSize && quality > 10) {
            quality -= 10;
            jpeg = jpeg(bitmap, quality);
        }
        if (jpeg.length / 1024.0 > maxSize) {
            return getZoomImageBase64All(bitmap, (int) Math.max(maxSize, 1));
        }
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    /** Keeps full quality and scales the whole picture down until the JPEG is at most maxSize KiB. */
    public static String getZoomImageBase64All(Bitmap bitmap, int maxSize) {
        byte[] jpeg = jpeg(bitmap, 100);
        while (jpeg.length / 1024.0 > maxSize && bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
            double scale = Math.min(0.9, Math.sqrt(maxSize * 1024.0 / jpeg.length));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
            jpeg = jpeg(bitmap, 100);
        }
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    public static Bitmap getSDCardImg(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}

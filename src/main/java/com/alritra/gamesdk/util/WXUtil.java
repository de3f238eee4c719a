package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails for WeChat shares.
 */
public class WXUtil {

    /**
     * The bitmap as PNG bytes; recycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bitmap scaled down (keeping its aspect) until its PNG is at most maxKb kilobytes.
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double maxKb) {
        Bitmap result = bitmap;
        while (result.getWidth() > 1 && result.getHeight() > 1
                && bmpToByteArray(result, false).length / 1024.0 > maxKb) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }
}

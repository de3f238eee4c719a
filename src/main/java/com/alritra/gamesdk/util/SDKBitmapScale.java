package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

public class SDKBitmapScale {

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap scaleImg(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

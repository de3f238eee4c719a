package com.alritra.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at a reduced size (no side above MAX_SIDE pixels).
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 256;

    /**
     * The image file, or null when it is missing or can't be decoded.
     */
    public static Bitmap zipBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The drawable of that name in the app's package, or null.
     */
    public static Bitmap zipBitmap(Context context, String resName) {
        int id = ResourceUtil.getDrawableId(context, resName);
        if (id == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int size = 1;
        while (Math.max(options.outWidth, options.outHeight) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }
}

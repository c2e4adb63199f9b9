/*
 * Saves bitmaps as PNG files under an images folder in the app cache directory, and loads them
 * back. Both directions go through cacheFile, so saving and loading the same name reach the same
 * file.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtarex.bike.module.BikeApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Description : 图片文件缓存（应用缓存目录 images/）
 */
public class BitmapUtils {

    /**
     * A null context falls back to the application instance. mkdirs runs on every call, so the
     * folder is recreated after the cache is cleared.
     */
    private static File cacheFile(Context context, String name) {
        Context c = context != null ? context : BikeApplication.getInstance();
        File dir = new File(c.getCacheDir(), "images");
        dir.mkdirs();
        // Every character other than letters, digits, dot, underscore and hyphen becomes "_"; for
        // example "a/b c.png" becomes "a_b_c.png".
        return new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** 读取缓存图片，sampleSize 为采样倍数；不存在时返回 null */
    public static Bitmap getBitmapFromCache(Context context, String name, int sampleSize) {
        File file = cacheFile(context, name);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sampleSize of 2 decodes at half width and half height; values of 1 or less decode at
        // full size.
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /** 保存图片到缓存文件（PNG） */
    public static void saveBitmapAsFile(Context context, Bitmap bitmap, String name) {
        // Any exception, including one from a null bitmap, is logged and swallowed, so the caller
        // gets no sign of failure.
        try {
            FileOutputStream out = new FileOutputStream(cacheFile(context, name));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logs.w("BitmapUtils", "save " + name + " failed: " + e);
        }
    }
}

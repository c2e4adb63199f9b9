/*
 * Loads bitmaps for a caller-supplied id. It checks an in-memory LRU cache first, then a disk
 * cache through BitmapUtils, and only then downloads on a fixed pool of 10 threads. Downloaded
 * bitmaps are stored in both caches by addBitmap2Cache and handed to the listener through a
 * Handler on the thread that called loadImage. A cache hit calls the listener at once on the
 * calling thread instead.
 */
package com.ixtarex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description : 加载图片工具类
 * 
 */
public class ImageLoader {

    private final String TAG = "ImageLoader";
    // 图片加载线程池的最大线程数
    private final int MAX_THREAD_NUM = 10;
    private Context context;
    private LruCache<String, Bitmap> bmCache = null;
    private ExecutorService imageThreadPool = null;

    public ImageLoader(Context context) {
        this.context = context;

        if (imageThreadPool == null) {
            imageThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        }

        // 提供一个bitmap的内存cache
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is one eighth of the VM's maximum heap in bytes, so 256 MB gives a 32 MB
        // cache; sizeOf must measure entries in the same unit.
        bmCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Byte size of the pixel buffer: a 1000x1000 ARGB_8888 bitmap has 4000 row bytes
                // times 1000 rows, which counts as 4,000,000 toward the budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /** 图片下载完成接口回调 */
    public interface OnImageLoadListener {
        public void onImageLoad(String key, Bitmap bitmap);
    }

    /** 获取线程池 */
    public ExecutorService getThreadPool() {
        if (imageThreadPool == null) {
            synchronized (this) {
                imageThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            }
        }

        return imageThreadPool;
    }

    /**
     * Description : 加载图片入口
     * 
     * @param id
     *            唯一id
     * @param url
     *            请求地址
     * @param imageListener
     *            请求图片监听器
     */
    public void loadImage(final String id, final String url, final OnImageLoadListener imageListener) {
        Bitmap bmp = getBitmapFromCache(id);
        if (bmp == null) {
            // The disk cache is read only after a memory miss; the call passes 1 as its third
            // argument.
            bmp = BitmapUtils.getBitmapFromCache(context, id, 1);
        }

        if (bmp != null) {
            // On a hit the listener runs synchronously on the caller's thread, before loadImage
            // returns.
            imageListener.onImageLoad(id, bmp);
        } else {

            // The no-argument Handler binds to the calling thread's Looper, so loadImage must be
            // called on a thread that has one, normally the main thread, or constructing the
            // Handler throws.
            Handler handler = new Handler() {// 主线程handler
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bitmap bitmap = (Bitmap) msg.obj;
                            // 在主线程回调，更新UI
                            imageListener.onImageLoad(id, bitmap);
                        }
                    };

            // 在线程池中获取图片
            getThreadPool().execute(new Runnable() {
                public void run() {
                    Bitmap bm = getDrawableFromUrl(url);
                    if (bm != null) {
                        // The bitmap is cached on the worker before the message is sent, so a
                        // later loadImage for the same id can hit memory before this callback
                        // arrives.
                        addBitmap2Cache(id, bm);// 添加到cache
                    } else {
                        // A failed download ends here, so the listener gets no callback at all for
                        // that id.
                        return;
                    }
                    // 将Bitmap对象发送给主线程
                    Message msg = handler.obtainMessage();
                    msg.obj = bm;
                    handler.sendMessage(msg);// 发送消息到主线程
                }
            });
        }
    }

    /** 添加Bitmap到缓存里 */
    public void addBitmap2Cache(String key, Bitmap bitmap) {
        // An id already in memory is neither replaced nor written to disk again.
        if (bitmap != null && getBitmapFromCache(key) == null) {
            Logs.i(TAG, "ADD BITMAP TO CACHE :" + key);
            bmCache.put(key, bitmap);
            BitmapUtils.saveBitmapAsFile(context, bitmap, key);
        }
    }

    /** 从缓存中获取Bitmap */
    public Bitmap getBitmapFromCache(String key) {
        Logs.i(TAG, "GET BITMAP FROM CACHE :" + key);
        // LruCache.get also marks the entry as most recently used, which delays its eviction.
        return bmCache.get(key);
    }

    /** 功能描述： 获取网络图片2 */
    private Bitmap getBitmapFromUrl(String url) {
        Logs.i(TAG, " GET BITMAP FROM URL :" + url);
        URL myFileUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Connect and read are each limited to 10 seconds; any exception is printed and null
            // is returned, and finally always disconnects.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            bitmap = BitmapFactory.decodeStream(conn.getInputStream());

            try (InputStream in = myFileUrl.openStream()) {
                Drawable drawable = Drawable.createFromStream(in, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /** 功能描述： 获取网络图片 */
    private Bitmap getDrawableFromUrl(String urlPath) {
        Logs.i(TAG, " GET drawable FROM URL :" + urlPath);
        Drawable drawable = null;
        Bitmap bitmap = null;
        try {
            // urlPath is appended to a fixed service base path, and the result goes through
            // HttpURLUtils.url before it is opened.
            URL url = new URL(HttpURLUtils.url("http://203.0.113.10:8082/BikeAppService/" + urlPath));
            try (InputStream in = url.openStream()) {
                drawable = Drawable.createFromStream(in, null);
            }
            // Any failure, including a null or non-bitmap drawable from the stream, is caught
            // below and yields null.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}

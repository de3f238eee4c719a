/*
 * Loads images into ImageView objects from three tiers: an in-memory map of soft-referenced
 * bitmaps keyed by url or drawable id, files in a cache directory named from the url, and a
 * network download on a fixed pool of ten threads. The singleton needs init before load, because
 * init creates the maps, the executor and the cache directory path. On a miss, load binds the view
 * to the url through an AsyncDrawable, records the view under that url in downloadMaps and submits
 * one ImageLoadRunnable for that url. The runnable writes the file, decodes it and posts back to
 * the main thread, where each waiting view whose drawable still carries the same url gets the
 * bitmap. threadSet marks urls still downloading so the disk tier skips their partial files.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alritra.gamesdk.api.SDKAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载
 */
public class AsyncImageLoader {
    /**网络下载队列*/
    private static ExecutorService executorService;
    /**文件下载表，键为图片url，值为需要对应设置图片的View**/
    private HashMap<String, Set<ImageView>> downloadMaps;
    /** 线程集合 */
    private Set<String> threadSet;
    /**
     * 图片缓存
     * 键为url、资源id，值为压缩后的Bitmap
     */
    private HashMap<Object, SoftReference<Bitmap>> bitmapCache;
    /**Bitmap保存的地方**/
    private static String defaultStorePath;
    /**图片默认状况**/
    private String defaultResId;
    /** 缓存所在目录 */
    private String cacheDir;
    /** 上下文对象 */
    private Context context;

    private static AsyncImageLoader instance;

    /**
     * Creates the single instance lazily on the first call; its maps stay null until init runs.
     */
    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    private AsyncImageLoader() {
    }


    public void init(Context context, String defaultResId) {

        init(context, defaultResId, null);

    }

    /**
     * Returns early when SDKAPI.getIns().isOverSea() is true, leaving the maps, the executor and
     * the cache directory unset, which load relies on. The static executor is created once and
     * kept across calls, while each call replaces the maps, dropping cached bitmaps and pending
     * views. A null or empty cacheDir falls back to getDefaultStorePath.
     */
    public void init(Context context, String defaultResId, String cacheDir) {
        if (SDKAPI.getIns().isOverSea()) {
            return;
        }

        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(10);
        }
        downloadMaps = new HashMap<>();
        threadSet = new HashSet<>();
        this.bitmapCache = new HashMap<>();

        this.context = context;
        this.defaultResId = defaultResId;
        if (!TextUtils.isEmpty(cacheDir)) {
            this.cacheDir = cacheDir;
        } else {
            this.cacheDir = this.getDefaultStorePath();
        }
    }

    /**
     * 加载图片
     * @param imageView 用来显示图片的View
     * @param path 图片的url
     */
    public void load(ImageView imageView, String path) {
        // A null view is ignored, so nothing is cached or queued.
        if(imageView == null){
            return;
        }

        // Null and empty paths both show the default image and bind no url.
        if ((path == null) || (path.length() <= 0)) {// 空串不作处理
            setDefaultImage(imageView, defaultResId);
        } else {
            /* 更改绑定URL */
            setImage(imageView, path);
            // A cleared soft reference is dropped so the image is loaded again.
            SoftReference<Bitmap> cachedRef = bitmapCache.get(path);
            if (cachedRef != null && cachedRef.get() == null) {
                bitmapCache.remove(path);
            }
            /* 如果缓存中存在绑定的URL，则取出对应URL图片更改View） */
            if ((containsMemCache(path))) {
                Bitmap bitmap = getMemCache(path);
                if (null != bitmap) {
                    setImage(imageView, bitmap, false, path);
                } else {
                    setDefaultImage(imageView, defaultResId);
                }
            } else if (diskCacheExist(path)) {// 磁盘中是否存在 若存在则取出
                // getDiskCache yields null while the url is still downloading or when decoding
                // fails; in both cases the default image is shown.
                Bitmap bitmap1 = getDiskCache(path);
                if (null != bitmap1) {
                    setImage(imageView, bitmap1, path);
                    if (containsMemCache(path)) {
                        bitmapCache.remove(path);
                    }
                    bitmapCache.put(path, new SoftReference<Bitmap>(bitmap1));
                } else {
                    setDefaultImage(imageView, defaultResId);
                }
            } else {

                /* 如果缓存中不存在与{@param url}绑定的资源，则将该View放入请求队列，一有资源更新将其更改为正常值
                 * 如果不存在下载表则添加网络下载线程 */
                if (!downloadMaps.containsKey(path)) {
                    // The first request for a url creates its waiting set and submits exactly one
                    // download. Later requests for the same url only join the set, so views bound
                    // to one url share a single download.
                    Set<ImageView> views = new HashSet<>();
                    views.add(imageView);
                    synchronized (downloadMaps) {
                        downloadMaps.put(path, views);
                    }
                    executorService.submit(new ImageLoadRunnable(path));
                } else {
                    Set<ImageView> downloadViews = downloadMaps
                            .get(path);
                    if (downloadViews == null) {
                        downloadViews = new HashSet<ImageView>();
                    }

                    synchronized (downloadViews) {
                        downloadViews.add(imageView);
                    }
                }
            }
        }
    }

    /**设置默认图片（同步）**/
    private void setDefaultImage(ImageView imageView, String defaultResId) {
        // Resolves the drawable id from the resource name and caches the decoded bitmap under that
        // Integer id in the same map as the url keys. The bitmap is decoded again when the entry
        // is missing or its soft reference was cleared.
        int id = ResourceUtil.getDrawableId(context, defaultResId);

        if (containsMemCache(id)) {
            /*如果缓存中存在默认图片则直接设置*/
            Bitmap bitmap = getMemCache(id);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                Bitmap defaultBitmap = BitmapUtil.zipBitmap(context,
                        this.defaultResId);
                bitmapCache.put(id, new SoftReference<Bitmap>(defaultBitmap));

                imageView.setImageBitmap(defaultBitmap);
            }
        } else {
            Bitmap defaultBitmap = BitmapUtil.zipBitmap(context,
                    this.defaultResId);
            bitmapCache.put(id, new SoftReference<Bitmap>(defaultBitmap));

            imageView.setImageBitmap(defaultBitmap);
        }
    }

    /**设置图片（同步），将View更改为AsyncDrawable**/
    private void setImage(ImageView imageView, String url) {
        setImage(imageView, null, url);
    }

    /** 设置图片（同步），修改View的Drawable和URL **/
    private void setImage(ImageView imageView, Bitmap drawable,
                          String url) {
        setImage(imageView, drawable, true, url);
    }

    /**
     * A null bitmap only binds the view to url through a fresh AsyncDrawable. A real bitmap is
     * applied only if the view's current drawable is an AsyncDrawable bound to the same url, so a
     * view that was rebound to another url keeps its newer binding. isAlpha chooses between a
     * fade-in animation and none.
     */
    private void setImage(ImageView imageView, Bitmap drawable,
                          boolean isAlpha, String url) {
        if (drawable != null) {
            if (isAlpha) {
                imageView.setAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
            } else {
                imageView.setAnimation(null);
            }

            Drawable oldBitmapDraw = imageView.getDrawable();
            if (oldBitmapDraw != null
                    && oldBitmapDraw instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) oldBitmapDraw;
                if (asyncDrawable.getBindUrl().equals(url)) {
                    imageView.setImageBitmap(drawable);
                }
            }
        } else {
            imageView.setImageDrawable(new AsyncDrawable(url));
        }
    }

    /**获取BitmapCache中的Bitmap，为soft类型*/
    private Bitmap getMemCache(Object path) {
        // Returns null for a missing entry, for a null entry stored after a failed download, or
        // for a cleared reference; the exception from a missing or null entry is logged.
        try {
            return bitmapCache.get(path).get();
        } catch (Exception e) {
            SDKLog.e(e.toString());
            return null;
        }

    }

    /**获取硬盘中的Bitmap**/
    private Bitmap getDiskCache(String url) {
        File file = new File(cacheDir, getLocalFileName(url));
        // While the url is in threadSet the file may be only partly written, so it is not decoded.
        if (threadSet.contains(url)) {
            return null;
        } else {
            Bitmap bitmap1 = BitmapUtil.zipBitmap(file.getAbsolutePath());

            if (bitmap1 == null) {
                if (file.exists()) {
                    file.delete();
                }
                return null;
            } else {
                return bitmap1;
            }
        }
    }

    /**键为URL或资源ID时**/
    private boolean containsMemCache(Object path) {
        return bitmapCache.containsKey(path);
    }

    /**判断图片资源是否存在**/
    private boolean diskCacheExist(String path) {
        // Creates the cache directory if needed, then checks only whether the named file exists;
        // whether it decodes is left to getDiskCache.
        boolean exist = false;
        checkandMakeDir(cacheDir);
        File dir = new File(cacheDir);
        String name = getLocalFileName(path);
        File file = new File(dir, name);
        SDKLog.i("check disk image cache : " + file.getAbsolutePath());
        if (file.exists()) {
            exist = true;
        }

        return exist;
    }

    /**
     * An empty BitmapDrawable used as a placeholder that records which url its view is waiting
     * for.
     */
    class AsyncDrawable extends BitmapDrawable {
        private String url;

        AsyncDrawable(String url) {
            this.url = url;
        }

        public String getBindUrl() {
            return url;
        }
    }

    /**
     * 下载图片的线程
     */
    class ImageLoadRunnable implements Runnable {
        //子线程的图片url
        private String path;
        //文件对象
        private File diskFile;

        /**
         * Runs on the calling thread at submit time, so threadSet already holds the url before
         * load returns. Any existing file is deleted so the download writes a fresh one.
         */
        public ImageLoadRunnable(String path) {
            this.path = path;
            threadSet.add(path);
            this.diskFile = new File(cacheDir, getLocalFileName(path));
            if (diskFile.exists()) {
                diskFile.delete();
            }
        }

        private void destroy() {
            threadSet.remove(path);
        }


        @Override
        public void run() {
            int count = 0;
            HttpURLConnection conn = null;
            InputStream inStream = null;
            FileOutputStream imageFileStream = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                // getContentLength returns -1 when the length is unknown; the file length can then
                // never match, and the download counts as incomplete.
                count = conn.getContentLength();
                inStream = conn.getInputStream();

                byte[] buffer = new byte[4 * 1024];
                int len = 0;
                imageFileStream = new FileOutputStream(diskFile);
                while ((len = inStream.read(buffer)) != -1) {
                    imageFileStream.write(buffer, 0, len);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (imageFileStream != null) {
                    try {
                        imageFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A download is complete only when the file length equals the content length; for
                // example, a 20480 byte header with 20480 bytes written gets decoded, while an
                // exception mid-stream leaves a shorter file and no bitmap. Decoding runs here on
                // the worker thread.
                long diskFileLength = diskFile.length();
                final boolean complete = diskFileLength == count;
                final Bitmap bitMap = complete ? BitmapUtil
                        .zipBitmap(diskFile.getAbsolutePath()) : null;
                // The bitmapCache, downloadMaps and view updates happen on the main thread, the
                // same thread load runs on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (complete) {//下载完毕
                            if (bitMap != null) {
                                bitmapCache.put(path, new SoftReference<Bitmap>(bitMap));
                                Set<ImageView> imageView = downloadMaps.get(path);
                                if (!imageView.isEmpty()) {
                                    for (ImageView view : imageView) {
                                        if (view != null) {
                                            setImage(view, bitMap, path);
                                        }

                                    }
                                }
                            }
                        } else {
                            // Storing a null value keeps containsMemCache true, so a later load
                            // gets null from getMemCache and shows the default image instead of
                            // starting a new download.
                            bitmapCache.put(path, null);
                        }
                        // Removing the url from threadSet lets getDiskCache read the finished file
                        // on later loads.
                        destroy();
                    }
                });
            }
        }
    }


    /** 取网络图片url中的文件名 */
    public String getNetFileName(String name) {
        if (name != null && name.length() > 0) {
            String[] array = name.split("/");
            return array[array.length - 1];
        } else {
            return null;
        }
    }

    /** 获取本地图片名 */
    public String getLocalFileName(String name) {
        if (name != null && name.length() > 0) {
            /* 本地的命名方式是：url的md5 + url最后的文件名 */
            return MD5Util.MD5(name) + getNetFileName(name);

        } else
            return null;
    }

    /**
     * Also overwrites the static defaultStorePath each time it is called.
     */
    public String getDefaultStorePath() {
        defaultStorePath = SDKBufDir.GetBufDir("image");
        return defaultStorePath;
    }

    private void checkandMakeDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
        }
    }

    /** 获取SDCard路径 */
    private String getSDcardPath() {
        // Returns the external storage root with a trailing slash when it is mounted, otherwise an
        // empty string.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 得到根目录
            File sdCardDir = Environment.getExternalStorageDirectory();
            return sdCardDir.getAbsolutePath() + "/";
        }
        return "";
    }
}

package com.baidu.shucheng91.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fetches images over HTTP on a worker thread and keeps them: decoded in memory (shared by all
 * loaders) and as files in a folder (the app's cache folder when none is given). The result goes
 * to an {@link ImageLoadCallback} on the looper the loader was made for. A cached image is handed
 * over at once.
 */
public class ImageLoader {

    /** Receives a loaded image; drawable is null when it could not be loaded. */
    public interface ImageLoadCallback {
        void onImageLoaded(int id, Drawable drawable, String url);
    }

    /** Told where a loaded image is kept and whether it is an animated GIF, or that it failed. */
    public interface Callback {
        void onSuccess(String filepath, String uri, boolean isAnimated, Drawable drawable);

        void onFailure(int error, Exception reason);
    }

    private static final int TIMEOUT_MS = 15000;
    private static final LruCache<String, Drawable> MEMORY = new LruCache<>(64);
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static ImageLoader instance;

    private final Handler handler;
    private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    public ImageLoader() {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public ImageLoader(Looper looper) {
        handler = new Handler(looper);
    }

    /** The loader shared by callers that keep none of their own; it delivers on the main looper. */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(Looper.getMainLooper());
        }
        return instance;
    }

    // ---- loading (the callers' names for one operation) ----

    /**
     * Loads the image at url into the default folder with the shared loader; the callback comes on
     * the main looper (filepath null when the image is only held in memory).
     */
    public static void load(String url, Callback callback) {
        getInstance().loadImage(null, url, 0, (id, drawable, loaded) -> {
            String path = getInstance().getCachedFilePath(null, url);
            if (drawable == null) {
                callback.onFailure(-1, null);
            } else {
                callback.onSuccess(path, url, path != null && isGif(path), drawable);
            }
        });
    }

    private static boolean isGif(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && new String(head, "ISO-8859-1").equals("GIF8");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the image at url into the folder dir (null: the default folder). A cached image is
     * returned and handed to the callback at once; otherwise null is returned and the callback
     * follows. The flags have no effect here.
     */
    public Drawable loadImage(int id, String dir, String url, int defaultResId, int flags, ImageLoadCallback callback) {
        Drawable cached = getCached(dir, url);
        if (cached != null) {
            if (callback != null) {
                callback.onImageLoaded(id, cached, url);
            }
            return cached;
        }
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onImageLoaded(id, defaultDrawable(defaultResId), url);
            }
            return null;
        }
        fetch(id, dir, url, defaultResId, callback);
        return null;
    }

    public Drawable loadImage(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    /** Loads a shortcut image into the cache (same as loadImage). */
    public Drawable loadShortcut(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    public Drawable load(int id, String dir, String url, int defaultResId, int flags, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, flags, callback);
    }

    public Drawable load(int id, String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, 0, callback);
    }

    public Drawable load(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    /** As loadImage; the view is the one the caller's callback fills. */
    public Drawable load(View view, String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    public Drawable loadDrawable(int id, String dir, String url, int defaultResId, int flags, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, flags, callback);
    }

    public Drawable pullDrawable(int id, String dir, String url, int defaultResId, int flags, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, flags, callback);
    }

    public Drawable pullDrawable(int id, String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, 0, callback);
    }

    public Drawable pullDrawable(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    public Drawable pullImage(int id, String dir, String url, int defaultResId, int flags, ImageLoadCallback callback) {
        return loadImage(id, dir, url, defaultResId, flags, callback);
    }

    /** The cached image, or the default one while it is fetched into the cache. */
    public Drawable loadDrawable(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(dir, url, defaultResId, callback);
    }

    /** The cached image now (or the default one while it is fetched). */
    public Drawable fetchDrawable(String dir, String url, int defaultResId) {
        return loadDrawable(0, dir, url, defaultResId);
    }

    public Drawable loadDrawable(int id, String dir, String url, int defaultResId) {
        Drawable cached = getCached(dir, url);
        if (cached != null) {
            return cached;
        }
        if (!TextUtils.isEmpty(url)) {
            fetch(id, dir, url, defaultResId, null);
        }
        return defaultDrawable(defaultResId);
    }

    // ---- cache ----

    /** The image in memory or in the default folder, or null. */
    public Drawable getCached(String url) {
        return getCached(null, url);
    }

    public Drawable getCachedDrawable(String url) {
        return getCached(null, url);
    }

    /** The file that keeps the image at url in dir (null: the default folder). */
    public String getCachePath(String dir, String url) {
        File folder = dir != null ? new File(dir) : new File(context() != null ? context().getCacheDir()
                : new File(System.getProperty("java.io.tmpdir")), "images");
        return new File(folder, getCacheKey(dir, url)).getPath();
    }

    /** The cache file's path when the image has been fetched, else null. */
    public String getCachedFilePath(String dir, String url) {
        String path = getCachePath(dir, url);
        return new File(path).isFile() ? path : null;
    }

    public String getCacheKey(String dir, String url) {
        return Integer.toHexString(String.valueOf(url).hashCode()) + "_" + String.valueOf(url).length();
    }

    public void removeCache(String dir, String url) {
        MEMORY.remove(String.valueOf(url));
        new File(getCachePath(dir, url)).delete();
    }

    // ---- life cycle ----

    public void post(Runnable task) {
        handler.post(task);
    }

    /** The handler the callbacks are delivered on. */
    public Handler getHandler() {
        return handler;
    }

    /** Drops the pending loads; later loads still work. */
    public void cancel() {
        for (Future<?> f : tasks) {
            f.cancel(true);
        }
        tasks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Drops pending loads; no callback is called any more. */
    public void release() {
        released = true;
        cancel();
    }

    public void destroy() {
        release();
    }

    // ---- the work ----

    private Drawable getCached(String dir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Drawable d = MEMORY.get(url);
        if (d != null) {
            return d;
        }
        File file = new File(getCachePath(dir, url));
        if (file.isFile()) {
            d = decode(file);
            if (d != null) {
                MEMORY.put(url, d);
            }
        }
        return d;
    }

    /** The image at url, from the cache or fetched on the calling thread; null when it fails. */
    protected Drawable loadNow(String dir, String url) {
        Drawable d = getCached(dir, url);
        if (d != null || TextUtils.isEmpty(url)) {
            return d;
        }
        try {
            File file = new File(getCachePath(dir, url));
            if (download(url, file)) {
                d = decode(file);
            }
        } catch (IOException e) {
            return null;
        }
        if (d != null) {
            MEMORY.put(url, d);
        }
        return d;
    }

    private void fetch(int id, String dir, String url, int defaultResId, ImageLoadCallback callback) {
        if (released) {
            return;
        }
        Future<?>[] holder = new Future<?>[1];
        holder[0] = POOL.submit(() -> {
            Drawable d = null;
            try {
                File file = new File(getCachePath(dir, url));
                if (download(url, file)) {
                    d = decode(file);
                }
            } catch (IOException ignored) {
                // delivered as no image
            } finally {
                tasks.remove(holder[0]);
            }
            if (d != null) {
                MEMORY.put(url, d);
            }
            Drawable result = d != null ? d : defaultDrawable(defaultResId);
            if (callback != null) {
                handler.post(() -> {
                    if (!released) {
                        callback.onImageLoaded(id, result, url);
                    }
                });
            }
        });
        tasks.add(holder[0]);
        if (holder[0].isDone()) {
            tasks.remove(holder[0]);
        }
    }

    private static boolean download(String url, File file) throws IOException {
        if (url.startsWith("file://") || url.startsWith("/")) {
            File src = new File(url.startsWith("file://") ? url.substring(7) : url);
            return copy(new FileInputStream(src), file);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlBuilder.toAbsolute(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            return copy(conn.getInputStream(), file);
        } finally {
            conn.disconnect();
        }
    }

    private static boolean copy(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try (InputStream src = in; OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = src.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        boolean moved = tmp.renameTo(file);
        if (!moved) {
            tmp.delete();
        }
        return moved || file.isFile();
    }

    private static Drawable decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        Context context = context();
        return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    private static Drawable defaultDrawable(int resId) {
        Context context = context();
        if (resId == 0 || context == null) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Context context() {
        return ApplicationInit.baseContext;
    }
}

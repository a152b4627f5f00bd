/*
 * Keeps decoded shelf cover bitmaps in a process-wide LRU keyed by book path, each paired with a
 * flag that marks a default cover. loadCovers serves a cover view from this cache and, on any
 * miss, hands the view to a CoverLoadTask on a shared executor. getCover resolves synchronously
 * instead: memory first, then a cover file on disk, then the loader's cached or default image,
 * storing whatever it finds. The static synchronized methods all share the class lock, so nested
 * calls such as putCache into getCached and evictCache re-enter it without blocking.
 */
package com.baidu.shucheng.ui.bookshelf.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfImageView;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.DrawableUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BookShelfCoverCache {
    /**
     * LruCache's default entry size is one, so the 48 below counts entries, not bytes; the Boolean
     * in each pair is the is-default flag.
     */
    private static LruCache<String, Pair<Bitmap, Boolean>> coverCache;
    private static ExecutorService loadExecutor;

    static {
        coverCache = new LruCache<String, Pair<Bitmap, Boolean>>(48);
        loadExecutor = ThreadUtils.newExecutor(3);
    }

    /**
     * For a combined view, each path in its list is checked at its own index, and a single miss is
     * enough to schedule one load for the whole view. A single view uses index 10. A null path
     * list fires onLoadStart but schedules nothing.
     */
    public static void loadCovers(final BookShelfImageView imageView) {
        final String path = imageView.getFilePath();
        boolean needLoad = false;
        boolean ifCombine = imageView.isCombined();
        if (ifCombine) {
            List<String> paths = imageView.getFilesPathList();
            if (paths != null) {
                for (int i = 0; i < paths.size(); ++i) {
                    needLoad |= loadCover(imageView, paths.get(i), i);
                }
            } else {
                imageView.getBitmapSetCallBack().onLoadStart();
            }
        } else {
            needLoad = loadCover(imageView, path, 10);
        }
        if (needLoad) {
            imageView.getBitmapSetCallBack().onLoadStart();
            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The cover view can be rebound to another book before this task runs. The
                    // path captured at submit time must still match, or the load is dropped.
                    if (!TextUtils.equals(imageView.getFilePath(), path)) {
                        return;
                    }

                    new CoverLoadTask().load(imageView);
                }
            });
        }
    }

    static synchronized Pair<Bitmap, Boolean> getCached(String path) {
        return coverCache.get(path);
    }

    static synchronized boolean isCached(String path) {
        return isValidPair(getCached(path));
    }

    public static synchronized void evictCache(String path) {
        if (path != null && coverCache != null) {
            coverCache.remove(path);
        }
    }

    public static void replaceCache(String path, Bitmap bitmap, boolean isDefault) {
        if (path != null && coverCache != null) {
            // Only an existing entry is replaced; if the path was not cached, nothing is stored.
            if (coverCache.remove(path) != null)
                coverCache.put(path, Pair.create(bitmap, isDefault));
        }
    }

    private static boolean loadCover(BookShelfImageView imageView, String path, int position) {
        Pair<Bitmap, Boolean> pair = getCached(path);
        // The slot is cleared before the result is applied, so a reused view never keeps showing
        // the previous book's cover while this one loads.
        imageView.setCoverDrawable(position, (Drawable) null);
        if (isValidPair(pair)) {
            imageView.getBitmapSetCallBack().onBitmapSet(pair.first, pair.second, position);
            return false;
        }
        return true;
    }

    static synchronized void putCache(String path, Bitmap bitmap, boolean isDefault) {
        if (getCached(path) != null) {
            evictCache(path);
        }
        coverCache.put(path, Pair.create(bitmap, isDefault));
    }

    /**
     * A recycled bitmap counts as a miss, so callers reload it rather than draw it.
     */
    static synchronized boolean isValidPair(Pair<Bitmap, Boolean> pair) {
        return pair != null && pair.first != null && !pair.first.isRecycled();
    }


    /**
     * The class lock is held through all three steps below, including the disk read and the
     * default-image conversion.
     */
    public static synchronized Bitmap getCover(String path) {
        // 1. memory cache
        Pair<Bitmap, Boolean> pair = getCached(path);
        if (pair != null && pair.first != null && !pair.first.isRecycled()) {
            return pair.first;
        }

        // 2. disk cache
        CoverImageLoader loader = CoverImageLoader.getInstance();
        String coverPath = BookNames.getCoverPath(path);
        // A cover file counts only when it exists. The decoded pair is stored under the book path,
        // not the cover path, so later lookups by book path hit.
        if (coverPath != null && new File(coverPath).exists()) {
            pair = loader.loadFromFile(coverPath);
            putCache(path, pair.first, pair.second);
            return pair.first;
        }

        // 3. default
        Bitmap bitmap = loader.getCachedBitmap(path, false);
        boolean isDefault = false;
        // When the loader has nothing for the path, the default drawable is rasterised and flagged
        // true, so readers of the cache can tell it from a real cover.
        if (bitmap == null) {
            bitmap = DrawableUtils.toBitmap(loader.getDefaultDrawable(path));
            isDefault = true;
        }
        putCache(path, bitmap, isDefault);
        return bitmap;
    }

    public static void moveCache(String fromPath, String toPath) {
        if (fromPath == null || toPath == null || coverCache == null) {
            return;
        }

        // The entry is re-keyed without reloading the bitmap; a missing source entry leaves the
        // cache unchanged.
        Pair<Bitmap, Boolean> pair = coverCache.get(fromPath);
        if (pair != null) {
            coverCache.put(toPath, pair);
            coverCache.remove(fromPath);
        }
    }

    public static void clearCache() {
        if (coverCache != null && coverCache.size() > 0) {
            coverCache.evictAll();
        }
    }
}

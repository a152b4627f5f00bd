package com.baidu.shucheng91.zone.style;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * The style pages' view of the image cache: images already loaded, by URL.
 */
public class StyleDrawableObserver {
    private static StyleDrawableObserver instance;

    public static synchronized StyleDrawableObserver getInstance() {
        if (instance == null) {
            instance = new StyleDrawableObserver();
        }
        return instance;
    }

    /** The cached image of the URL, or null. */
    public BitmapDrawable getCachedDrawable(String url) {
        Drawable drawable = url != null ? ImageLoader.getInstance().getCachedDrawable(url) : null;
        return drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
    }

    public BitmapDrawable getDrawable(String url) {
        return getCachedDrawable(url);
    }

    public void unregister() {
        synchronized (StyleDrawableObserver.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}

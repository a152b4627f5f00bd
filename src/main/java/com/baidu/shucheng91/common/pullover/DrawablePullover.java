package com.baidu.shucheng91.common.pullover;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * The image fetcher of the store screens: an {@link ImageLoader} (same cache, same
 * {@link ImageLoader.ImageLoadCallback}) with the names these callers use.
 */
public class DrawablePullover extends ImageLoader {

    public DrawablePullover() {
        super();
    }

    public DrawablePullover(Looper looper) {
        super(looper);
    }

    /** The image fetched on the calling thread (not the main one), or null. */
    public Drawable loadDrawable(String url) {
        return loadNow(null, url);
    }

    public Drawable pullNetDrawable(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return loadImage(-1, dir, url, defaultResId, 0, callback);
    }

    /** Loads an image (cached at once, else from the network) for the callback. */
    public Drawable pullImage(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return pullDrawable(dir, url, defaultResId, callback);
    }

    /** Loads a page's main (large) image for the callback. */
    public Drawable pullMainImage(String dir, String url, int defaultResId, ImageLoadCallback callback) {
        return pullDrawable(dir, url, defaultResId, callback);
    }

    /** Loads the holder's image into its view (the cached one at once). */
    public void pullIntoHolder(String dir, final com.baidu.shucheng91.zone.personal.adapter.ViewHolder holder) {
        if (holder == null || holder.imageView == null || holder.imageUrl == null) {
            return;
        }
        holder.imageView.setTag(holder.imageUrl);
        pullDrawable(dir, holder.imageUrl, 0, new ImageLoadCallback() {
            @Override
            public void onImageLoaded(int id, Drawable drawable, String url) {
                if (drawable != null && holder.imageUrl.equals(holder.imageView.getTag())) {
                    holder.imageView.setImageDrawable(drawable);
                    holder.isDrawableShowed = true;
                }
                if (holder.pullDrawableListener != null) {
                    holder.pullDrawableListener.onImageLoaded(id, drawable, url);
                }
            }
        });
    }

    public void cancelAll() {
        cancel();
    }

    public void cancelPending() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    public void clear() {
        cancel();
    }
}

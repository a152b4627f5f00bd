package com.baidu.shucheng91.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.LruCache;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DrawableUtils;

/**
 * Gives loaded covers and avatars rounded corners (4 dp). Each processed drawable is kept under its
 * key, so a key is processed once.
 */
public class ImageProcessor {

    private final LruCache<String, Drawable> cache = new LruCache<>(64);

    /** The drawable with rounded corners; a drawable that is no bitmap (or null) comes back as is. */
    public Drawable process(String key, Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null
                || ApplicationInit.baseContext == null) {
            return drawable;
        }
        if (key != null) {
            Drawable cached = cache.get(key);
            if (cached instanceof RoundedBitmapDrawable
                    && ((RoundedBitmapDrawable) cached).getBitmap() == ((BitmapDrawable) drawable).getBitmap()) {
                return cached;
            }
        }
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(
                ApplicationInit.baseContext.getResources(), ((BitmapDrawable) drawable).getBitmap());
        rounded.setCornerRadius(Utils.dipToPx(4));
        if (key != null) {
            cache.put(key, rounded);
        }
        return rounded;
    }

    public Drawable processDrawable(String key, Drawable drawable) {
        return process(key, drawable);
    }

    /** The cover bitmap of the file as a rounded drawable; null without a bitmap. */
    public Drawable createCoverDrawable(String path, Bitmap cover) {
        if (cover == null) {
            return null;
        }
        return process(path, DrawableUtils.toDrawable(cover));
    }
}

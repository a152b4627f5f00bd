/*
 * Puts the default image in the view and tags the view under R.id.image_loader_url with the asked
 * URL, then has the given loader, or the shared main-looper one, load it. The callback compares
 * the loaded URL with the tag before it sets the drawable. Each of the other methods only calls
 * display.
 */
package com.baidu.shucheng91.common.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.shucheng91.R;

/**
 * Shows an image in an ImageView through an {@link ImageLoader}: the default image first, then the
 * loaded one, unless the view has been given another URL meanwhile. The names are the callers'.
 */
public class ImageLoader2 {

    public static void display(ImageLoader loader, String url, ImageView view, int defaultResId) {
        if (view == null) {
            return;
        }
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        view.setTag(R.id.image_loader_url, url);
        // The tag is set before this return, so an empty URL also stops an earlier pending load
        // from filling the view.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        (loader != null ? loader : ImageLoader.getInstance()).loadImage(-1, null, url, defaultResId, 0, (id, drawable, loadedUrl) -> {
            // A cached image arrives inside loadImage itself, before it returns; a null drawable
            // leaves the default image in place.
            if (drawable != null && TextUtils.equals(loadedUrl, (String) view.getTag(R.id.image_loader_url))) {
                view.setImageDrawable(drawable);
            }
        });
    }

    public static void load(ImageLoader loader, String url, ImageView view, int defaultResId) {
        display(loader, url, view, defaultResId);
    }

    public static void loadImage(ImageLoader loader, String url, ImageView view, int defaultResId) {
        display(loader, url, view, defaultResId);
    }

    public static void displayImage(ImageLoader loader, String url, ImageView view, int defaultResId) {
        display(loader, url, view, defaultResId);
    }

    public static void displayWithLoader(ImageLoader loader, String url, ImageView view, int defaultResId) {
        display(loader, url, view, defaultResId);
    }

    public static void loadImageWithCallback(ImageLoader loader, String url, ImageView view, int defaultResId) {
        display(loader, url, view, defaultResId);
    }
}

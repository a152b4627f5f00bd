package com.baidu.shucheng91.common.image;

import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Images shown in views through an ImageLoader. */
public class ImageUtils {

    /** The URL last asked for in each view. */
    private static final Map<ImageView, String> REQUESTED_URLS =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Shows the image at url in view: the default image first (or the cached one), the loaded one
     * when it arrives.
     */
    public static void displayImage(ImageLoader loader, String url, ImageView view, int defaultResId) {
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        REQUESTED_URLS.put(view, url);
        loader.loadImage(-1, null, url, defaultResId, 0, (id, drawable, imageUrl) -> {
            if (drawable != null && TextUtils.equals(url, REQUESTED_URLS.get(view))) {
                view.setImageDrawable(drawable);
            }
        });
    }
}

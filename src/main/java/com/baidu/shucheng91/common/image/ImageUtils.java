package com.baidu.shucheng91.common.image;

import android.widget.ImageView;

/** Images shown in views through an ImageLoader. */
public class ImageUtils {

    /**
     * Shows the image at url in view: the default image first (or the cached one), the loaded one
     * when it arrives.
     */
    public static void displayImage(ImageLoader loader, String url, ImageView view, int defaultResId) {
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        loader.loadImage(-1, null, url, defaultResId, 0, (id, drawable, imageUrl) -> {
            if (drawable != null) {
                view.setImageDrawable(drawable);
            }
        });
    }
}

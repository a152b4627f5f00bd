/*
 * Takes a loaded picture for a detail card, scales it to the width and height given at
 * construction, rounds it through ImageProcessor when asked, and sets it on the view.
 */
package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.ImageProcessor;

/** A detail card's picture, loaded: scaled to the card's size (an app icon with round corners) and shown. */
class ImageLoadCallback implements ImageLoader.ImageLoadCallback {

    private final PyhDetailActivity activity;
    private final ImageView view;
    private final int width;
    private final int height;
    private final boolean round;

    ImageLoadCallback(PyhDetailActivity activity, ImageView view, int width, int height, boolean round) {
        this.activity = activity;
        this.view = view;
        this.width = width;
        this.height = height;
        this.round = round;
    }

    @Override
    public void onImageLoaded(int id, Drawable drawable, String url) {
        // The load can finish after the screen has started closing, or it can give an invalid
        // drawable. In either case nothing is set.
        if (view == null || activity.isFinishing() || DrawableUtils.isInvalid(drawable)) {
            return;
        }
        // The aspect ratio is not kept: a 200×100 picture drawn into 80×80 is stretched to fill
        // it. Filtering smooths the scaled pixels.
        Bitmap bitmap = Bitmap.createScaledBitmap(DrawableUtils.toBitmap(drawable), width, height, true);
        Drawable scaled = new BitmapDrawable(activity.getResources(), bitmap);
        view.setImageDrawable(round ? new ImageProcessor().process(null, scaled) : scaled);
    }
}

/*
 * Supplies ImageViews for image rows, reusing a released view when the pool has one and inflating
 * a fresh one from a layout resource otherwise. position, type and data do not affect the result.
 */
package com.baidu.shucheng91.zone.personal.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.netprotocol.Image;

public class ImageLevelRecycler extends ViewRecycler<ImageView, Image> {

    @Override
    public ImageView obtain(Context context, int position, int type, Image data) {
        ImageView imageView = obtainConvertView();
        if (imageView == null) {
            imageView = (ImageView) View.inflate(context, 2130903160, null);
        }
        return imageView;
    }
}

package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A layer a magazine page's link opens: a picture over the page, scrolled a screen at a time. */
public class ImageLayerView extends ScrollLayerView {
    private ImageView image;

    public ImageLayerView(Context context) {
        super(context);
    }

    @Override
    protected void addContent(LinearLayout column) {
        image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        column.addView(image);
    }

    @Override
    protected void showData(byte[] data) {
        image.setImageBitmap(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}

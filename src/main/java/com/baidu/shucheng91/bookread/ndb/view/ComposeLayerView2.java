/*
 * Shows a link layer's bytes as a picture when they decode as one, otherwise as UTF-8 text.
 * ScrollLayerView calls addContent while it is being constructed, then hands each layer's data to
 * showData.
 */
package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/** A layer a magazine page's link opens: a picture, or text, over the page, scrolled a screen at a time. */
public class ComposeLayerView2 extends ScrollLayerView {
    /**
     * These fields must have no initializer: addContent assigns them inside the superclass
     * constructor, and an initializer would then reset them to null.
     */
    private ImageView image;
    private TextView text;

    public ComposeLayerView2(Context context) {
        super(context);
    }

    @Override
    protected void addContent(LinearLayout column) {
        image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        text = new TextView(getContext());
        column.addView(image);
        column.addView(text);
    }

    @Override
    protected void showData(byte[] data) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        image.setImageBitmap(bitmap);
        // Bytes that do not decode give a null bitmap, so the same bytes show as text; null data
        // clears both views.
        text.setText(bitmap != null || data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }
}

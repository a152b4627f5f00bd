package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;

/** A magazine page in whole-page mode: its picture across the screen's width, scrolled down. */
public class WholeModeView extends BaseLayerView {
    private ScrollView scroll;
    private ImageView image;
    private boolean onlineMode;

    public WholeModeView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onInitView(ViewGroup parent) {
        scroll = new ScrollView(getContext());
        image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        scroll.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The pages come from the book service (not from a file on the device). */
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    /** Shows the page; args: whether a page follows. */
    @Override
    public void setBaseLayer(LayerData layer, Object... args) {
        byte[] data = layer instanceof BaseLayer ? ((BaseLayer) layer).getData() : null;
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        image.setImageBitmap(bitmap);
        scroll.scrollTo(0, 0);
    }

    @Override
    public void scrollVertically() {
        scroll.pageScroll(View.FOCUS_DOWN);
    }
}

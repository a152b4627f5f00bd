package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.shucheng91.bookread.ndb.effect.geometry.EffectPoint;
import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.LayerLink;

/**
 * A magazine page in the reader: its picture, scaled to the screen keeping its proportions
 * (adaptive), filling the screen (adaptive with pan-scan) or stretched (neither).
 */
public class ThumbImageView extends BaseLayerView {
    private ImageView image;
    private LayerLink focusedLink;

    public ThumbImageView(Context context) {
        super(context);
    }

    public ThumbImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onInitView(ViewGroup parent) {
        image = new ImageView(getContext());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initScaleMode(boolean adaptive, boolean panScan) {
        setScaleMode(adaptive, panScan);
    }

    public void setScaleMode(boolean adaptive, boolean panScan) {
        image.setScaleType(!adaptive ? ImageView.ScaleType.FIT_XY
                : panScan ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Shows the page's picture (none when it cannot be read as one). */
    @Override
    public void setBaseLayer(LayerData layer, Object... args) {
        byte[] data = layer instanceof BaseLayer ? ((BaseLayer) layer).getData() : null;
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        image.setImageBitmap(bitmap);
    }

    /** The link at the point: 0 none (the page's links lie over no area of it). */
    public int hitTest(EffectPoint point) {
        return 0;
    }

    public void setFocusedLink(LayerLink link) {
        focusedLink = link;
    }

    public LayerLink getFocusedLink() {
        return focusedLink;
    }

    public ImageView getImageView() {
        return image;
    }
}

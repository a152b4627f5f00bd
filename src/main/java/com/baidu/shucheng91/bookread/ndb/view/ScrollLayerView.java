package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;

/** The frame the magazine's link layers share: their content in a column over the page, scrolled a screen at a time. */
abstract class ScrollLayerView extends BaseLayerView {
    private ScrollView scroll;

    ScrollLayerView(Context context) {
        super(context);
    }

    /** Adds the layer's content views to the column. */
    protected abstract void addContent(LinearLayout column);

    /** Shows the layer's data (null when it has none). */
    protected abstract void showData(byte[] data);

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    @Override
    protected void onInitView(ViewGroup parent) {
        scroll = new ScrollView(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        addContent(column);
        scroll.addView(column);
        // a tap on the layer closes it (the reader's action 11)
        column.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResult(11);
            }
        });
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the layer's content; args: the page it lies over, whether a page follows. */
    @Override
    public void setBaseLayer(LayerData layer, Object... args) {
        showData(layer instanceof BaseLayer ? ((BaseLayer) layer).getData() : null);
        scroll.scrollTo(0, 0);
    }

    @Override
    public View getAnimationView() {
        return scroll;
    }

    @Override
    public void scrollVertically() {
        scroll.pageScroll(View.FOCUS_DOWN);
    }
}

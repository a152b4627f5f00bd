package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.ndb.layer.LayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;

import java.nio.charset.StandardCharsets;

/** A layer a magazine page's link opens: text over the page, scrolled a screen at a time. */
public class TextLayerView extends BaseLayerView {
    private ScrollView scroll;
    private TextView text;

    public TextLayerView(Context context) {
        super(context);
    }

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
        text = new TextView(getContext());
        column.addView(text);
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
        byte[] data = layer instanceof BaseLayer ? ((BaseLayer) layer).getData() : null;
        text.setText(data == null ? "" : new String(data, StandardCharsets.UTF_8));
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

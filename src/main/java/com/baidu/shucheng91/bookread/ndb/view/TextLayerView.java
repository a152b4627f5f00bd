package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/** A layer a magazine page's link opens: text over the page, scrolled a screen at a time. */
public class TextLayerView extends ScrollLayerView {
    private TextView text;

    public TextLayerView(Context context) {
        super(context);
    }

    @Override
    protected void addContent(LinearLayout column) {
        text = new TextView(getContext());
        column.addView(text);
    }

    @Override
    protected void showData(byte[] data) {
        text.setText(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }
}

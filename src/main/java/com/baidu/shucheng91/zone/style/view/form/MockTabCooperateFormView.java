/*
 * Builds a single caption tab row for the tab form host. onBind gives the row a fixed 55dp height
 * and hands it to setItemListView. The caption TextView is built only when the data is a
 * StyleForm7, and its reference is kept in a field. Later onDisplay calls then change the text in
 * place, without building the row again.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.R;

/**
 * Tab form showing one centered caption from a StyleForm7; any other data leaves the
 * item view null.
 */
public class MockTabCooperateFormView extends MockTabBaseFormView {
    /**
     * Set only by createCaptionView. onDisplay reads it to refresh the text without rebuilding the
     * view.
     */
    private TextView captionView;

    public MockTabCooperateFormView(Context context) {
        this(context, null);
    }

    public MockTabCooperateFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getType() {
        return MockType.TAB_COOPERATE;
    }

    @Override
    public <E> void onBind(E data, Bundle bundle) {
        super.onBind(data, bundle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 55dp is
        // 82.5, which becomes 83 px.
        lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, dm) + 0.5);
        setItemListView(createView(data, bundle), lp);
    }

    @Override
    public <E> void onDisplay(E data, Bundle bundle) {
        // captionView exists only after onBind built it from a StyleForm7, so this
        // updates the caption in place instead of rebuilding it.
        if (data != null && (data instanceof StyleForm7) && this.captionView != null) {
            this.captionView.setText(((StyleForm7) data).caption);
        }
    }

    /**
     * Returns null for null or non-StyleForm data, so setItemListView receives no view in that
     * case.
     */
    private <E> View createView(E data, Bundle bundle) {
        View view = null;
        if (data != null && (data instanceof StyleForm)) {
            view = createCaptionView((StyleForm) data, bundle);
        }
        return view;
    }

    /**
     * Only a StyleForm7 yields a view. It is single-line and centered, with a 16sp caption and the
     * shared tab item background.
     */
    private View createCaptionView(StyleForm data, Bundle bundle) {
        TextView captionView = null;
        if (data != null && (data instanceof StyleForm7)) {
            StyleForm7 form = (StyleForm7) data;
            captionView = new TextView(getContext());
            captionView.setBackgroundResource(R.drawable.style_widget_item_bg);
            captionView.setTextColor(getResources().getColorStateList(R.color.style_widget_tab_text));
            captionView.setGravity(Gravity.CENTER);
            captionView.setSingleLine(true);
            captionView.setTextSize(16.0f);
            captionView.setText(form.caption);
            this.captionView = captionView;
        }
        return captionView;
    }
}

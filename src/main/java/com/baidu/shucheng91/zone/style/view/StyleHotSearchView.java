/*
 * One hot-search row. It inflates its layout into itself and exposes setters for the rank hint,
 * keyword, times text and icon visibility. onMeasure runs in two passes. After the first, it
 * compares the container's natural width with the width this view received. The keyword area gets
 * weight 1 only when the container is wider, so it takes a weighted share of the row instead of
 * its natural width, then the row is measured again.
 */
package com.baidu.shucheng91.zone.style.view;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.util.StorageUtils;

public class StyleHotSearchView extends LinearLayout {
    private LinearLayout container;
    private View keywordView;
    private TextView hintView;
    private TextView keywordText;
    private View timesDivider;
    private TextView timesText;
    private View iconView;

    public StyleHotSearchView(Context context) {
        super(context);
        initViews();
    }

    public StyleHotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as root, so the layout's views become children here and the
        // findViewById calls below reach them.
        View.inflate(getContext(), R.layout.style_hot_search_item, this);
        container = (LinearLayout) findViewById(R.id.hot_search_container);
        keywordView = findViewById(R.id.hot_search_keyword_layout);
        hintView = (TextView) findViewById(R.id.hot_search_hint);
        keywordText = (TextView) findViewById(R.id.hot_search_keyword);
        timesDivider = findViewById(R.id.hot_search_times_divider);
        timesText = (TextView) findViewById(R.id.hot_search_times);
        iconView = findViewById(R.id.hot_search_icon);
    }

    public void setStyle(HintStyle style) {
        int resId = HintStyle.getBackgroundRes(style);
        hintView.setBackgroundResource(resId);
        hintView.setTextColor(getResources().getColor(HintStyle.getTextColorRes(style)));
        // INVISIBLE keeps the hint's space, so the keyword column stays aligned across rows.
        hintView.setVisibility(style == HintStyle.NONE ? View.INVISIBLE : View.VISIBLE);
    }

    public void setHint(int hintVal) {
        hintView.setText(String.valueOf(hintVal));
    }

    public void setKeyword(String keyword) {
        keywordText.setText(keyword);
    }

    public void setTimes(String times) {
        timesText.setText(times);
    }

    public void setIcon(boolean visible) {
        // Hidden as INVISIBLE, not GONE, so the row width does not change with the icon.
        iconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (container != null) {
            // After measureView, the container's measured width is compared with this view's width
            // from the first pass.
            StorageUtils.measureView(container);
            ViewGroup.LayoutParams lpsraw = keywordView.getLayoutParams();
            if (lpsraw != null && lpsraw instanceof LayoutParams) {
                LayoutParams keywordLps = (LayoutParams) lpsraw;
                // Example: container 400px in a 320px row gives weight 1; container 280px gives
                // weight 0.
                keywordLps.weight = container.getMeasuredWidth() > getMeasuredWidth() ? 1F : 0F;
                keywordView.setLayoutParams(keywordLps);
                // Measured again so the changed weight takes effect in this pass instead of the
                // next layout.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}

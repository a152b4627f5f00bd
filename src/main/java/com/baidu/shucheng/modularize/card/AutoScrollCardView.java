/*
 * Shows a strip of short texts that scrolls on a timer; each text has an optional tip title and a
 * link. createView returns the inflated CommentScrollView itself as the root. bindView, using a
 * saved bundle, and setData both go through bindData. bindData stores the text list, installs a
 * new ScrollTextAdapter, and resumes timed scrolling when there is more than one text and a
 * positive interval. stopScroll pauses the view. The adapter reads the shared scrollTexts field
 * both when it builds rows and when a row is clicked.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.bean.AutoScrollTextBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookdetail.CommentScrollView;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

public class AutoScrollCardView extends BaseModule {

    private CommentScrollView scrollView;
    /**
     * Kept from the previous bind when new data has a null payload.
     */
    private List<AutoScrollTextBean.TextBean> scrollTexts;
    /**
     * Interval in seconds between scroll steps; 0 means no timed scrolling is started.
     */
    private int autoSlideSeconds;

    public AutoScrollCardView(Context context) {
        super(context);
    }

    protected void bindData(ModuleData moduleData) {
        // Reads moduleData without a null check; bindView filters null before calling.
        AutoScrollTextBean autoScrollData = (AutoScrollTextBean) moduleData
                .getData();
        if (autoScrollData != null) {
            scrollTexts = autoScrollData.getData();
        }
        // A new adapter is installed on every bind.
        ScrollTextAdapter adapter = new ScrollTextAdapter();
        scrollView.setDataAdapter(adapter);
        // With auto_slider 3 and two or more texts, setPeriodTime gets 3000 ms and scrolling
        // resumes; with an interval of 0 or a single text, resume is not called.
        autoSlideSeconds = autoScrollData == null ? 0 : autoScrollData.getAuto_slider();
        if (scrollTexts != null && scrollTexts.size() > 1 && autoSlideSeconds > 0) {
            scrollView.setPeriodTime(autoSlideSeconds * 1000);
            scrollView.resume();
        }
        onBindModuleData(moduleData);
    }

    @Override
    public void stopScroll() {
        super.stopScroll();
        // scrollView is assigned in createView, so this needs the view to have been created.
        scrollView.pause();
    }

    @Override
    public void requestRelayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    @Override
    public void setData(ModuleData moduleData) {
        bindData(moduleData);
        requestRelayout();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout's top element must be a CommentScrollView, or the cast fails.
        scrollView = (CommentScrollView) LayoutInflater.from(context).inflate(
                R.layout.card_auto_scroll_layout, parent, false);
        return scrollView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        // Without a saved bundle nothing is bound until setData.
        if (savedInstanceState == null) {
            return;
        }
        ModuleData moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
        if (moduleData == null){
            return;
        }

        bindData(moduleData);
    }

    class ScrollTextAdapter implements CommentScrollView.DataAdapter {

        @Override
        public int getCount() {
            return scrollTexts == null ? 0 : scrollTexts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScrollTextHolder scrollTextHolder;
            if (convertView == null) {
                scrollTextHolder = new ScrollTextHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.card_auto_slide_layout_item, parent, false);
                scrollTextHolder.titleView = (TextView) convertView.findViewById(R.id.book_name);
                scrollTextHolder.contentView = convertView.findViewById(R.id.review_name);
                scrollTextHolder.iconView = convertView.findViewById(R.id.select_image_icon);
                convertView.setTag(scrollTextHolder);
            } else {
                scrollTextHolder = (ScrollTextHolder) convertView.getTag();
            }
            // An empty or null tip hides the title with GONE; otherwise the title is shown and
            // set, which also undoes a GONE left on a recycled view.
            if (TextUtils.isEmpty(scrollTexts.get(position).getTip())) {
                scrollTextHolder.titleView.setVisibility(View.GONE);
            } else {
                scrollTextHolder.titleView.setVisibility(View.VISIBLE);
                scrollTextHolder.titleView.setText(scrollTexts.get(position).getTip());
            }
            scrollTextHolder.contentView.setText(scrollTexts.get(position).getText());
            // A new listener on each bind holds the current position, so a recycled view opens its
            // current item's href; clicks go through Utils.isClickValid with 500.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isClickValid(view.getId(), 500)) {
                        ModuleRouter.openHref(view.getContext(), scrollTexts.get(position).getHref());
                    }
                }
            });

            return convertView;
        }

        class ScrollTextHolder {
            public TextView titleView;
            public TextView contentView;
            public ImageView iconView;
        }
    }
}

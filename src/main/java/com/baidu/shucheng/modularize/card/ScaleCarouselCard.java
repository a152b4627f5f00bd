/*
 * Banner carousel that shrinks each visible item vertically by its distance from the centre while
 * scrolling. It uses the margin banner adapter, built with the card bean from the module data, and
 * its own layout, and it relies on layoutManager, bannerContext and getViewportSize inherited from
 * BaseBannerCard.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.shucheng.modularize.adapter.BannerAdapterBase;
import com.baidu.shucheng.modularize.adapter.MarginBannerAdapter;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

/**
 * 缩放滚动
 */
public class ScaleCarouselCard extends BaseBannerCard {

    public ScaleCarouselCard(Context context) {
        super(context);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int childCount = recyclerView.getChildCount();
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            // Example: with a viewport of 1000 px, a child whose centre sits 500 px off centre
            // gets a scale of 1 − 0.5 × 0.2 = 0.9; a centred child keeps 1.0.
            float v = 1f - (float) Math.abs(computeCenterOffset(layoutManager, child, helper)) / getViewportSize() * 0.200f;
            child.setScaleY(v);
        }
    }

    @Override
    BannerAdapterBase createAdapter(ModuleData moduleData) {
        return new MarginBannerAdapter(bannerContext, (CardBean) moduleData.getExtendObj());
    }

    private int computeCenterOffset(RecyclerView.LayoutManager manager, View child,
                                    OrientationHelper orientationHelper) {

        final int childCenter = orientationHelper.getDecoratedStart(child) + orientationHelper.getDecoratedMeasurement(child) / 2;
        final int containerCenter;
        // With clipping to padding the centre is taken inside the padding; otherwise it is half of
        // the end coordinate.
        if (manager.getClipToPadding()) {
            containerCenter = orientationHelper.getStartAfterPadding() + orientationHelper.getTotalSpace() / 2;
        } else {
            containerCenter = orientationHelper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    @Override
    int getLayoutId() {
        return R.layout.md4;
    }
}

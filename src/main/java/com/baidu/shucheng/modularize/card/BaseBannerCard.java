package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;

import com.baidu.shucheng.modularize.adapter.BannerAdapterBase;
import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.ModuleData;

/**
 * A banner of images (BannerBean) that turns a page every auto_slider seconds; the card gives its
 * layout and adapter. bannerContext is the banner's data.
 */
public abstract class BaseBannerCard extends AutoScrollBanner {

    protected BannerBean bannerContext;

    public BaseBannerCard(Context context) {
        super(context);
    }

    @Override
    int getAutoScrollSeconds() {
        return bannerContext != null ? bannerContext.getAuto_slider() : 0;
    }

    @Override
    void applyData(ModuleData moduleData) {
        if (moduleData != null && moduleData.getData() instanceof BannerBean) {
            bannerContext = (BannerBean) moduleData.getData();
            items = bannerContext.getData();
        }
    }

    @Override
    public void updateData(ModuleData moduleData) {
        if (adapter instanceof BannerAdapterBase && bannerContext != null) {
            ((BannerAdapterBase) adapter).bindData(bannerContext, (CardBean) moduleData.getExtendObj());
        }
    }

    @Override
    SnapHelper createSnapHelper() {
        return new PagerSnapHelper();
    }

    /** The width the pages scroll through. */
    protected int getViewportSize() {
        return recyclerView != null ? recyclerView.getWidth() : 0;
    }

    /** Called after each bind; the banner has nothing more to show. */
    @Override
    public void bindData(ModuleData moduleData) {
    }
}

/*
 * Banner variant that shows each image at full screen width, with no margins and no rounding.
 * Bound items take the screen width and get their height from the aspect ratio. The image view
 * inside is sized to the width that ScreenUtils reports.
 */
package com.baidu.shucheng.modularize.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;

import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng91.R;

public class SingleBannerAdapter extends BannerAdapterBase {

    public SingleBannerAdapter(BannerBean beans, CardBean card) {
        super(beans, card);
    }

    @Override
    int getLayoutId() {
        return R.layout.m_item1;
    }

    @Override
    ImageView findImageView(View view) {
        return (ImageView) view.findViewById(R.id.iv);
    }

    @Override
    void onItemBound(BannerAdapterBase.BannerViewHolder bannerViewHolder) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) bannerViewHolder.itemView.getLayoutParams();
        int screenWidth = SystemInfo.getScreenWidth(recyclerView.getContext());
        // Clears margins on every bind, so recycled views lose any earlier ones.
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = screenWidth;
        // For example 1080 px at ratio 2:1 gives 540 px.
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        bannerViewHolder.itemView.setLayoutParams(layoutParams);
        bannerViewHolder.itemView.setScaleY(1f);
        adjustHeight(bannerViewHolder.image);
    }


    @Override
    int calculateWidth() {
        // Read from the list's context, so onCreateViewHolder must have run first.
        return ScreenUtils.getWidth(recyclerView.getContext());
    }

}

/*
 * Banner variant with rounded images and a content width three item spacings narrower than the
 * screen. Each bound item spans the screen width and gets its height from the aspect ratio. When
 * there is more than one image, the item is pulled 12 dp outward on both sides.
 */
package com.baidu.shucheng.modularize.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.util.Utils;

public class MarginBannerAdapter extends BannerAdapterBase {

    /**
     * dp
     */
    private int itemSpacing = 8;

    public MarginBannerAdapter(BannerBean beans, CardBean card) {
        super(beans, card);
    }

    @Override
    int getLayoutId() {
        return R.layout.m_item2;
    }

    @Override
    ImageView findImageView(View view) {
        RoundImageView imageView = (RoundImageView) view.findViewById(R.id.iv_round);
        // 圆角半径
        imageView.setRadius(Utils.dipToPxInt(4));
        return imageView;
    }

    @Override
    void onItemBound(BannerAdapterBase.BannerViewHolder bannerViewHolder) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) bannerViewHolder.itemView.getLayoutParams();
        int screenWidth = SystemInfo.getScreenWidth(recyclerView.getContext());
        // A single banner sits flush, with zero margins.
        if (images.size() == 1) {
            //数据只有一条
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(Utils.dipToPxInt(-12), 0, Utils.dipToPxInt(-12), 0);

        }
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        bannerViewHolder.itemView.setLayoutParams(layoutParams);
        // Restores full vertical scale on every bind.
        bannerViewHolder.itemView.setScaleY(1f);
        adjustHeight(bannerViewHolder.image);
    }


    @Override
    int calculateWidth() {
        // For example a 1080 px screen at 3x density gives 1080 - 24 * 3 = 1008 px.
        return SystemInfo.getScreenWidth(recyclerView.getContext()) - Utils.dipToPxInt(itemSpacing) * 3;
    }

}

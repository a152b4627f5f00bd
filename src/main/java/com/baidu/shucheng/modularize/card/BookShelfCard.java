/*
 * Banner card for the book shelf: it inflates card_book_shelf and feeds a RoundBannerAdapter,
 * leaving the rest of the banner behaviour to BaseBannerCard.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.shucheng.modularize.adapter.RoundBannerAdapter;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

public class BookShelfCard extends BaseBannerCard {

    public BookShelfCard(Context context) {
        super(context);
    }

    @Override
    RecyclerView.Adapter createAdapter(ModuleData moduleData) {
        // The module's extend object must be a CardBean or this cast throws.
        return new RoundBannerAdapter(bannerContext, (CardBean) moduleData.getExtendObj());
    }

    @Override
    int getLayoutId() {
        return R.layout.card_book_shelf;
    }

}

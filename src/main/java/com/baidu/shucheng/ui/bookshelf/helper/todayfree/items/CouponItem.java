/*
 * Wraps a BookShelfTodayCouponBean as a one-span card item. It supplies a TodayCouponViewHolder
 * built on the inflated layout, plus a fixed layout id and view type.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayCouponBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.TodayCouponViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class CouponItem extends BaseCardItem<BookShelfTodayCouponBean> {

    public CouponItem(BookShelfTodayCouponBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayCouponBean> createViewHolder(View layout) {
        return new TodayCouponViewHolder(layout);
    }

    @Override
    public int getLayoutId() {
        return 2131427463;
    }

    @Override
    public int getViewType() {
        // View type 1 differs from the 2, 3, 4, 5, 7 and 8 returned by the other item classes
        // alongside it, so coupon cards stay distinct from them.
        return 1;
    }
}

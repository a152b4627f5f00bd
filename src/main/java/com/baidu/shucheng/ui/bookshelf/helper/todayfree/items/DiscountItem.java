/*
 * Wraps a BookShelfTodayDiscountBean as a one-span card item. It supplies a
 * TodayDiscountViewHolder built on the inflated layout, plus a fixed layout id and view type.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayDiscountBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.TodayDiscountViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class DiscountItem extends BaseCardItem<BookShelfTodayDiscountBean> {

    public DiscountItem(BookShelfTodayDiscountBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayDiscountBean> createViewHolder(View layout) {
        return new TodayDiscountViewHolder(layout);
    }

    @Override
    public int getLayoutId() {
        return 2131427464;
    }

    @Override
    public int getViewType() {
        // View type 2 keeps discount cards apart from the other item classes in this package, each
        // of which returns its own number.
        return 2;
    }
}

/*
 * Wraps a BookShelfTodayFreeBean as a one-span card item rendered by a FreeListViewHolder on the
 * inflated layout.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.FreeListViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class FreeBookAltItem extends BaseCardItem<BookShelfTodayFreeBean> {

    public FreeBookAltItem(BookShelfTodayFreeBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayFreeBean> createViewHolder(View layout) {
        // Apart from view type 5, this string is the only thing that sets this item apart from
        // FreeBookItem. FreeBookItem passes "831" with the same bean, layout id and holder class.
        return new FreeListViewHolder(layout, "832");
    }

    @Override
    public int getLayoutId() {
        return 2131427462;
    }

    @Override
    public int getViewType() {
        return 5;
    }
}

/*
 * Wraps a BookShelfTodayFreeBean as a one-span card item rendered by a FreeListViewHolder that is
 * given the string "831".
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.FreeListViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class FreeBookItem extends BaseCardItem<BookShelfTodayFreeBean> {

    public FreeBookItem(BookShelfTodayFreeBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayFreeBean> createViewHolder(View layout) {
        return new FreeListViewHolder(layout, "831");
    }

    @Override
    public int getLayoutId() {
        // Shares this layout id with FreeBookAltItem. The distinct view type 4 is what keeps the
        // two kinds of card apart.
        return 2131427462;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}

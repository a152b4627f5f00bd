/*
 * Wraps a BookShelfTodayFreeBean as a one-span card item. Unlike FreeBookItem and FreeBookAltItem,
 * it renders the bean with a TodayFreeViewHolder and its own layout id.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.TodayFreeViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class FreeBookPlainItem extends BaseCardItem<BookShelfTodayFreeBean> {

    public FreeBookPlainItem(BookShelfTodayFreeBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayFreeBean> createViewHolder(View layout) {
        return new TodayFreeViewHolder(layout);
    }

    @Override
    public int getLayoutId() {
        return 2131427465;
    }

    @Override
    public int getViewType() {
        // View type 3 differs from the 4 and 5 used by the other two items built on the same bean
        // type. The bean class alone therefore does not tell which of the three items a card came
        // from.
        return 3;
    }

}

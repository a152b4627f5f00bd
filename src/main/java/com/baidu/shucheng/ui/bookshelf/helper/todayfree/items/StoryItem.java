/*
 * Wraps a BookShelfTodayStoryBean as a one-span card item rendered by a StoryViewHolder on the
 * inflated layout.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayStoryBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.StoryViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class StoryItem extends BaseCardItem<BookShelfTodayStoryBean> {

    public StoryItem(BookShelfTodayStoryBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayStoryBean> createViewHolder(View layout) {
        return new StoryViewHolder(layout);
    }

    @Override
    public int getLayoutId() {
        return 2131427467;
    }

    @Override
    public int getViewType() {
        // View type 7 is unique among the item classes alongside it, and a new item must likewise
        // pick a number none of them returns.
        return 7;
    }

}

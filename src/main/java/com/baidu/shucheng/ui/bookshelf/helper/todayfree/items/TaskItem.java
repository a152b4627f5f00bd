/*
 * Wraps a BookShelfTodayTaskBean as a one-span card item rendered by a TaskViewHolder on the
 * inflated layout.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.items;

import android.view.View;

import com.baidu.netprotocol.BookShelfTodayTaskBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards.TaskViewHolder;
import com.baidu.shucheng.ui.common.cards.BaseCardItem;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

public class TaskItem extends BaseCardItem<BookShelfTodayTaskBean> {

    public TaskItem(BookShelfTodayTaskBean bean) {
        super(bean);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public BaseItemViewHolder<BookShelfTodayTaskBean> createViewHolder(View layout) {
        return new TaskViewHolder(layout);
    }

    @Override
    public int getLayoutId() {
        return 2131427466;
    }

    @Override
    public int getViewType() {
        // View type 8 is the highest number among these items; any new item needs a value none of
        // them already returns.
        return 8;
    }
}

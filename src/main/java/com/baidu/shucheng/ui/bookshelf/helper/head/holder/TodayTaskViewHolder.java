/*
 * Binds a today-task card's title and subtitle and stores the bean as the itemView tag. On click
 * it reports the bean's page id and opens its URL. When the holder is recycled it reports an
 * exposure for the same page id.
 */
package com.baidu.shucheng.ui.bookshelf.helper.head.holder;

import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.BookshelfHeadBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookshelf.BookshelfStat;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.util.Utils;

public class TodayTaskViewHolder extends BaseItemViewHolder<BookshelfHeadBean.TodayTaskBean> {

    private final TextView titleView;
    private final TextView subtitleView;

    public TodayTaskViewHolder(View view) {
        super(view);
        titleView = view.findViewById(2131299708);
        subtitleView = view.findViewById(2131299709);
    }

    private void reportClick() {
        // The tag is read back from itemView, so the page id is whatever bean bindItem stored
        // last.
        if (itemView.getTag() != null && itemView.getTag() instanceof BookshelfHeadBean.TodayTaskBean) {
            BookshelfStat.reportClick(((BookshelfHeadBean.TodayTaskBean) itemView.getTag()).getPageId());
        }
    }

    @Override
    public void onRecycled() {
        if (itemView.getTag() != null && itemView.getTag() instanceof BookshelfHeadBean.TodayTaskBean) {
            BookshelfStat.reportExposure(((BookshelfHeadBean.TodayTaskBean) itemView.getTag()).getPageId());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 200 ms of the previous one, or before any bind has set the tag, do nothing.
        if (Utils.checkClickInterval(200) && v.getTag() != null) {
            reportClick();
            ModuleRouter.openUrl(v.getContext(), ((BookshelfHeadBean.TodayTaskBean)v.getTag()).getUrl());
        }
    }

    @Override
    public void bindItem(BookshelfHeadBean.TodayTaskBean data, int index) {
        titleView.setText(data.getMainTitle());
        subtitleView.setText(data.getSubTitle());

        // The tag must be set before the listener so that onClick and onRecycled can find the
        // bean.
        itemView.setTag(data);
        itemView.setOnClickListener(this);
    }

}

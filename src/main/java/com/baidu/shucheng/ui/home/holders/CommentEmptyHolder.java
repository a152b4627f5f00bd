/*
 * Renders the comment section header and shows an empty-state placeholder when the comment list
 * has no entries. A non-empty list hides the placeholder. The header's action is always hidden.
 */
package com.baidu.shucheng.ui.home.holders;

import android.view.View;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng91.R;

import java.util.List;

public class CommentEmptyHolder extends BaseCardHolder<List<CommentListBean.BookCommentListBean>> {
    public CommentEmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(List<CommentListBean.BookCommentListBean> item, int pos) {
        // A null list leaves the views as they were last bound, while an empty list still draws
        // the header.
        if (item == null) {
            return;
        }
        int itemSize = item.size();
        titleView.setText(itemView.getContext().getString(R.string.comment));

        headerView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);
        // Both branches set all three empty views, so a recycled holder never keeps the
        // placeholder state from an earlier bind.
        if (itemSize == 0) {
            emptyIconView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(itemView.getContext().getString(R.string.user_home_no_comment));

        } else {
            emptyIconView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
    }
}

/*
 * Opens the "more" popup for a book comment: each click inflates a new popup layout, sets its
 * single action label from the comment's report status, and shows the popup at the clicked view.
 * The label's click goes to a BookReportListener, which receives this listener together with the
 * status and the popup it may dismiss.
 */
package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.nd.android.pandareader.R;

/**
 * Holds everything the report or delete step needs, fixed at bind time; the fields are
 * package-visible and this listener is handed to BookReportListener.
 */
final class BookCommentMoreClickListener implements View.OnClickListener {
    final View anchor;
    final CommentListBean.BookCommentListBean bean;
    final String source;
    final CommentItemBinder.CommentActionCallback callback;
    final boolean isTop;

    BookCommentMoreClickListener(CommentListBean.BookCommentListBean bookCommentListBean, boolean isTop, View anchor, String referer, CommentItemBinder.CommentActionCallback commentActionCallback) {
        bean = bookCommentListBean;
        this.isTop = isTop;
        this.anchor = anchor;
        source = referer;
        callback = commentActionCallback;
    }

    @Override
    public void onClick(View view) {
        View bg = View.inflate(view.getContext(), R.layout.comment_more_popup, null);
        int reportStatus = bean.getReport_status();
        // The status is read once and passed both to the label builder and to the report listener,
        // so both act on the same value.
        TextView tab = CommentItemBinder.createStatusLabel(bg, isTop, reportStatus);
        PopupWindow popup = CommentItemBinder.showPopupWindow(view, bg, isTop);
        tab.setOnClickListener(new BookReportListener(BookCommentMoreClickListener.this, reportStatus, popup));
    }
}

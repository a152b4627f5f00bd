/*
 * Opens the "more" popup for a reply: each click inflates a new popup layout, sets its action
 * label from the reply's report status, and shows the popup at the clicked view. The label's click
 * goes to a ReplyReportListener, which receives this listener, the status and the popup.
 */
package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.netprotocol.CommentReplyListBean;
import com.nd.android.pandareader.R;

/**
 * Holds the reply and its context, fixed at bind time; the fields are package-visible and this
 * listener is passed on to ReplyReportListener.
 */
final class ReplyMoreClickListener implements View.OnClickListener {
    final View anchor;
    final CommentReplyListBean.CommentReplyList reply;
    final String source;
    final CommentItemBinder.CommentActionCallback callback;
    final boolean isTop;

    ReplyMoreClickListener(CommentReplyListBean.CommentReplyList replyBean, boolean isTop, View anchor, String referer, CommentItemBinder.CommentActionCallback commentActionCallback) {
        reply = replyBean;
        this.isTop = isTop;
        this.anchor = anchor;
        source = referer;
        callback = commentActionCallback;
    }

    @Override
    public void onClick(View view) {
        View bg = View.inflate(view.getContext(), R.layout.comment_more_popup, null);
        // Read once so that the label and the report listener act on the same status.
        int reportStatus = reply.getReport_status();
        TextView tab = CommentItemBinder.createStatusLabel(bg, isTop, reportStatus);
        PopupWindow popup = CommentItemBinder.showPopupWindow(view, bg, isTop);
        tab.setOnClickListener(new ReplyReportListener(ReplyMoreClickListener.this, reportStatus, popup));
    }
}

package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The pop-up menu's one entry for a comment (type 0) or a reply (type 1): delete it when it is the
 * user's own (status 2), report it when it is not reported yet (status 0); a reported one (1) does
 * nothing. BookReportListener and ReplyReportListener name their item.
 */
class CommentReportListener implements View.OnClickListener {
    private final String bookId;
    /** The comment's or the reply's id. */
    private final String itemId;
    private final int type;
    private final String source;
    private final CommentItemBinder.CommentActionCallback callback;
    private final int reportStatus;
    private final PopupWindow popup;

    CommentReportListener(String bookId, String itemId, int type, String source,
                          CommentItemBinder.CommentActionCallback callback, int reportStatus, PopupWindow popup) {
        this.bookId = bookId;
        this.itemId = itemId;
        this.type = type;
        this.source = source;
        this.callback = callback;
        this.reportStatus = reportStatus;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (reportStatus == 2) {
            CommentItemBinder.showDeleteDialog(view.getContext(), bookId, itemId, type, source, callback);
        } else if (reportStatus == 0) {
            ReportReasons.choose(view.getContext(), reason -> CommentItemBinder.reportComment(view.getContext(),
                    bookId, itemId, reason, "", type, callback));
        }
    }
}

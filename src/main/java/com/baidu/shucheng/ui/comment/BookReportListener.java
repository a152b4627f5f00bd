package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The pop-up menu's one entry for a comment: delete it when it is the user's own (status 2),
 * report it when it is not reported yet (status 0); a reported one (1) does nothing.
 */
final class BookReportListener implements View.OnClickListener {
    private final BookCommentMoreClickListener menu;
    private final int reportStatus;
    private final PopupWindow popup;

    BookReportListener(BookCommentMoreClickListener menu, int reportStatus, PopupWindow popup) {
        this.menu = menu;
        this.reportStatus = reportStatus;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (reportStatus == 2) {
            CommentItemBinder.showDeleteDialog(view.getContext(), menu.bean.getBook_id(), menu.bean.getCm_id(), 0,
                    menu.source, menu.callback);
        } else if (reportStatus == 0) {
            ReportReasons.choose(view.getContext(), reason -> CommentItemBinder.reportComment(view.getContext(),
                    menu.bean.getBook_id(), menu.bean.getCm_id(), reason, "", 0, menu.callback));
        }
    }
}

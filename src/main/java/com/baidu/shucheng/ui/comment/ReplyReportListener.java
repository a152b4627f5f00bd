package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The pop-up menu's one entry for a reply: delete it when it is the user's own (status 2), report
 * it when it is not reported yet (status 0); a reported one (1) does nothing.
 */
final class ReplyReportListener implements View.OnClickListener {
    private final ReplyMoreClickListener menu;
    private final int reportStatus;
    private final PopupWindow popup;

    ReplyReportListener(ReplyMoreClickListener menu, int reportStatus, PopupWindow popup) {
        this.menu = menu;
        this.reportStatus = reportStatus;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (reportStatus == 2) {
            CommentItemBinder.showDeleteDialog(view.getContext(), menu.reply.getBook_id(), menu.reply.getReply_id(), 1,
                    menu.source, menu.callback);
        } else if (reportStatus == 0) {
            ReportReasons.choose(view.getContext(), reason -> CommentItemBinder.reportComment(view.getContext(),
                    menu.reply.getBook_id(), menu.reply.getReply_id(), reason, "", 1, menu.callback));
        }
    }
}

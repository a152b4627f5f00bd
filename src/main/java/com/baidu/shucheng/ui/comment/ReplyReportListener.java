package com.baidu.shucheng.ui.comment;

import android.widget.PopupWindow;

/** The pop-up menu's one entry for a reply (CommentReportListener, type 1). */
final class ReplyReportListener extends CommentReportListener {

    ReplyReportListener(ReplyMoreClickListener menu, int reportStatus, PopupWindow popup) {
        super(menu.reply.getBook_id(), menu.reply.getReply_id(), 1, menu.source, menu.callback, reportStatus, popup);
    }
}

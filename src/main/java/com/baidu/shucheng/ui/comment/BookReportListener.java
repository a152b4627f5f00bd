package com.baidu.shucheng.ui.comment;

import android.widget.PopupWindow;

/** The pop-up menu's one entry for a comment (CommentReportListener, type 0). */
final class BookReportListener extends CommentReportListener {

    BookReportListener(BookCommentMoreClickListener menu, int reportStatus, PopupWindow popup) {
        super(menu.bean.getBook_id(), menu.bean.getCm_id(), 0, menu.source, menu.callback, reportStatus, popup);
    }
}

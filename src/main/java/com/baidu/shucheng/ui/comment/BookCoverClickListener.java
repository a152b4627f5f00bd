/*
 * Opens the reader for a comment's book at the chapter and paragraph the comment refers to. It
 * picks an activity to launch from: the given host, or else the top of the activity stack. If the
 * book is on the shelf it opens the reader directly; otherwise it goes through BookReadLauncher.
 * When no chapter matches the comment's chapter id, it shows a waiting indicator and hands the
 * lookup to a background task.
 */
package com.baidu.shucheng.ui.comment;

import android.app.Activity;
import android.view.View;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

final class BookCoverClickListener implements View.OnClickListener {
    final Activity hostActivity;
    final CommentListBean.BookCommentListBean bean;
    final String source;
    final CommentView holder;

    BookCoverClickListener(Activity hostActivity, CommentListBean.BookCommentListBean bean, String source, CommentView holder) {
        this.hostActivity = hostActivity;
        this.bean = bean;
        this.source = source;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Activity launcher = hostActivity;
        if (launcher == null) {
            launcher = ActivityStack.getInstance().getTopActivity();
        }
        if (launcher == null) {
            return;
        }
        // A chapter found by the comment's chapter id lets the reader open at once with that
        // chapter index and the comment's paragraph.
        if (BookShelfDao.isOnShelf(bean.getBook_id())) {
            String bookId = bean.getBook_id();
            ZoneChapter zoneChapter = FavoriteHelper.findChapter(bookId, bean.getCrid());
            if (zoneChapter != null) {
                ReaderLauncher.launch(launcher, bookId, Utils.parseSource(source), "", String.valueOf(zoneChapter.getChapterIndex()), bean.getParagraph(), "", false, false, false);
                return;
            }
            // Only a BaseActivity can show the waiting indicator; other activities go to the
            // background task without it.
            if (launcher instanceof BaseActivity) {
                ((BaseActivity) launcher).showWaiting(false, 0);
            }
            ThreadUtils.execute(new LoadChapterTask(BookCoverClickListener.this, bookId, source, launcher));
        } else {
            // A book not on the shelf is opened through BookReadLauncher, using the item view's
            // context, with "0" and true in place of the arguments the shelf path passes directly.
            String bookId = bean.getBook_id();
            ZoneChapter dstChapterRef = FavoriteHelper.findChapter(bookId, bean.getCrid());
            if (dstChapterRef != null) {
                new BookReadLauncher(holder.itemView.getContext()).read(bookId, Utils.parseSource(source), "0", String.valueOf(dstChapterRef.getChapterIndex()), bean.getParagraph(), "", true, launcher);
                return;
            }
            if (launcher instanceof BaseActivity) {
                ((BaseActivity) launcher).showWaiting(false, 0);
            }
            ThreadUtils.execute(new LoadChapterFallbackTask(BookCoverClickListener.this, bookId, source, launcher));
        }
    }
}

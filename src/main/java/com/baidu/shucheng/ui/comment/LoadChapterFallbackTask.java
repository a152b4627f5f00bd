package com.baidu.shucheng.ui.comment;

import android.app.Activity;

import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/**
 * Off the main thread: fetches the catalogue of a book that is not on the shelf, then opens the
 * comment's chapter through BookReadLauncher (the book's start when the chapter is not in it).
 */
final class LoadChapterFallbackTask implements Runnable {
    final BookCoverClickListener listener;
    final String bookId;
    final String source;
    final Activity launcher;

    LoadChapterFallbackTask(BookCoverClickListener listener, String bookId, String source, Activity launcher) {
        this.listener = listener;
        this.bookId = bookId;
        this.source = source;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        final ZoneChapter chapter = LoadChapterTask.loadChapter(bookId, listener.bean.getCrid());
        launcher.runOnUiThread(() -> {
            if (launcher instanceof BaseActivity) {
                ((BaseActivity) launcher).hideWaiting();
            }
            new BookReadLauncher(launcher).read(bookId, Utils.parseSource(source), "0",
                    chapter == null ? "0" : String.valueOf(chapter.getChapterIndex()), listener.bean.getParagraph(), "",
                    true, launcher);
        });
    }
}

package com.baidu.shucheng.ui.comment;

import android.app.Activity;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ChapterListLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/**
 * Off the main thread: fetches the catalogue of a shelf book whose chapters are not known yet, then
 * opens the comment's chapter in the reader (the book's start when the chapter is not in it).
 */
final class LoadChapterTask implements Runnable {
    final BookCoverClickListener listener;
    final String bookId;
    final String source;
    final Activity launcher;

    LoadChapterTask(BookCoverClickListener listener, String bookId, String source, Activity launcher) {
        this.listener = listener;
        this.bookId = bookId;
        this.source = source;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        final ZoneChapter chapter = loadChapter(bookId, listener.bean.getCrid());
        launcher.runOnUiThread(() -> {
            if (launcher instanceof BaseActivity) {
                ((BaseActivity) launcher).hideWaiting();
            }
            ReaderLauncher.launch(launcher, bookId, Utils.parseSource(source), "",
                    chapter == null ? "0" : String.valueOf(chapter.getChapterIndex()), listener.bean.getParagraph(), "",
                    false, false, false);
        });
    }

    /** The book's chapter with that id after fetching its catalogue (kept in FavoriteHelper), or null. */
    static ZoneChapter loadChapter(String bookId, String chapterId) {
        return new ChapterListLoader().load(bookId, null) == null ? null : FavoriteHelper.findChapter(bookId, chapterId);
    }
}

package com.baidu.shucheng91.favorite;

import android.content.Context;
import android.content.Intent;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;

/**
 * Opens the reader at a bookmark: the book's path with the mark's chapter and place (extras
 * "chapterIndex", "location", "offset"), as the history does.
 */
public class BookMarkLauncher {

    /** Whether the reader was started; a mark without a book opens nothing. */
    public static boolean openReader(Context context, BookMarkData mark, boolean autoPlay) {
        if (context == null || mark == null) {
            return false;
        }
        HistoryData history = new HistoryData();
        history.setBookName(mark.getBookName());
        history.setBookPath(mark.getBookPath());
        history.setBookId(mark.getBookId());
        history.setChapterIndex(mark.getChapterIndex());
        history.setOffset(mark.getOffset());
        history.setPosition(mark.getLocation());
        Intent intent = ReaderLauncher.createIntent(context, history);
        if (intent == null) {
            return false;
        }
        intent.putExtra("location", mark.getLocation());
        intent.putExtra("offset", mark.getOffset());
        intent.putExtra("auto_play", autoPlay);
        context.startActivity(intent);
        return true;
    }
}

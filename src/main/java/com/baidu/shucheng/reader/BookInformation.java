package com.baidu.shucheng.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;

/**
 * Extends Parcelable so a book can travel in an Intent or Bundle. Implementations need a CREATOR
 * that reads fields in the same order they are written.
 */
public interface BookInformation extends Parcelable {

    @Deprecated
    void initFromIntent(Intent intent);

    void setContext(Context context);

    void setReadingPosition(int offset, long position, int pageIndex);

    void setListener(Listener listener);

    void setChecked(boolean isChecked);

    void setLocked(boolean isLocked);

    String getBookId();

    String getBookName();

    void setBookName(String bookName);

    void setBookPath(String bookPath);

    String getBookPath();

    boolean isLocal();

    String getCoverUrl();

    boolean isFinished();

    /**
     * Declared to throw ReaderMessageException, so callers must handle a failed load.
     */
    BookType loadContent() throws ReaderMessageException;

    ChapterInfo getChapter(int offset);

    BookProgress getProgress();

    boolean isLoaded();

    void onDestroy();

    void setShowMenu(boolean isShow);

    PageSource getSettings();

    boolean isChanged();

    interface Listener {

        void onPageChanged(ChapterInfo chapterInfo);
    }
    void setProgress(BookProgress progress);
}

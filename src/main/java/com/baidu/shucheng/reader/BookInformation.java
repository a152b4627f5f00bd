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

    // ---- the text reader's names (defaults over the members above) ----

    /** The book's id as the text reader reads it: the progress's id (getBookPath; getBookId is the file type). */
    default String getId() {
        return getBookPath();
    }

    default String getName() {
        return getBookName();
    }

    default String getPath() {
        return getBookPath();
    }

    default String getFilePath() {
        return getBookPath();
    }

    /** The book file's name. */
    default String getFileName() {
        String path = getBookPath();
        return path == null ? null : new java.io.File(path).getName();
    }

    /** The book file's extension with its dot, lower case (".txt"); "" when it has none. */
    default String getFileType() {
        String name = getFileName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(java.util.Locale.ROOT);
    }

    /** The key the book's records are kept under: its id, or its path for a book without one. */
    default String getBookKey() {
        String id = getId();
        return id == null || id.isEmpty() ? getPath() : id;
    }

    default boolean isOnline() {
        return !isLocal();
    }

    default boolean isOnlineSource() {
        return isOnline();
    }

    /** The online book's id; null for a local book. */
    default String getOnlineBookId() {
        return isLocal() ? null : getBookPath(); // the id (AbstractBookInformation keeps its file type under getBookId)
    }

    default BookProgress getBookProgress() {
        return getProgress();
    }

    /** The progress the server keeps for the book; null while none is known. */
    default BookProgress getCloudProgress() {
        return null;
    }

    default void setPosition(int chapterIndex, long offset, int pageIndex) {
        setReadingPosition(chapterIndex, offset, pageIndex);
    }

    default void applyIntent(Intent intent) {
        initFromIntent(intent);
    }

    /** The reader offers to put the book on the shelf when it is left (until it was asked once). */
    void setPromptShelf(boolean prompt);

    /** The book's pages must be laid out again (e.g. after a purchase). */
    void setNeedRefresh(boolean needRefresh);

    /** The book's catalogue changed since it was read (the contents screen reloads it). */
    void setCatalogChanged(boolean changed);

    /** The book was closed (its reader screen let it go). */
    boolean isClosed();

    /** 0 for a book on the device, 1 for an online book (as bookmarks and notes keep it). */
    default int getBookType() {
        return isLocal() ? 0 : 1;
    }
}

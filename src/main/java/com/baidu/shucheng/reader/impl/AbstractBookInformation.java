/*
 * Keeps the state the format-specific book classes share: the file path, the reading progress, an
 * application context and several flags. It also supplies fallbacks that subclasses replace: no
 * chapters, no page source, not loaded, and a no-op listener and intent hook. getCoverUrl returns
 * the stored file path, or fills it from the bookshelf through the progress's book id when it is
 * empty. Only filePath, bookId, progress and three flags go through a Parcel, so the context and
 * the other flags come back at their defaults.
 */
package com.baidu.shucheng.reader.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.file.PathUtils;

abstract class AbstractBookInformation implements BookInformation {
    /**
     * Must be set before setReadingPosition, which uses it without a null check; getBookPath
     * instead returns null while it is unset.
     */
    private BookProgress progress;
    private Context context;
    /**
     * Set by setBookName. getCoverUrl returns it as the file location and getBookName derives the
     * display name from it.
     */
    private String filePath;
    /**
     * Stored by setChecked and returned by isFinished.
     */
    private boolean valid;
    /**
     * Stored by setBookPath and returned by getBookId and getPath.
     */
    private String bookId;
    /**
     * Stored by setShowMenu and returned by isChanged.
     */
    private boolean finished;
    /**
     * Stored by setLocked and returned by isLocal.
     */
    private boolean opened;

    @Override
    public void setProgress(BookProgress progress) {
        this.progress = progress;
    }

    @Override
    public void setShowMenu(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void setLocked(boolean opened) {
        this.opened = opened;
    }

    @Override
    public void setChecked(boolean valid) {
        this.valid = valid;
    }

    @Override
    public void setReadingPosition(int index, long position, int offset) {
        // reset() runs before the new chapter index, position and offset are applied, so the three
        // setters always act on a freshly reset progress.
        getProgress().reset();
        getProgress().setChapterIndex(index);
        getProgress().setPosition(position);
        getProgress().setChapterOffset(offset);
    }

    @Override
    public void onDestroy() {
        // Only raises the flag. The CHM and EPUB subclasses call this first and then release their
        // parser or manager.
        closed = true;
    }

    /**
     * On by default, so the shelf prompt stays enabled until setPromptShelf(false); it is not
     * written to the Parcel.
     */
    private boolean promptShelf = true;
    private boolean needRefresh;
    private boolean catalogChanged;
    /**
     * Set by onDestroy and never cleared in this class; it is not written to the Parcel.
     */
    private boolean closed;

    @Override
    public void setPromptShelf(boolean prompt) {
        promptShelf = prompt;
    }

    public boolean isPromptShelf() {
        return promptShelf;
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public void setCatalogChanged(boolean changed) {
        catalogChanged = changed;
    }

    public boolean isCatalogChanged() {
        return catalogChanged;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public ChapterInfo getChapter(int index) {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public PageSource getSettings() {
        return null;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public void initFromIntent(Intent intent) {
    }

    @Override
    public void setListener(Listener listener) {
    }

    @Override
    public String getBookName() {
        // Comes from filePath set by setBookName, not from the book id.
        return PathUtils.getFileName(filePath);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setBookPath(String bookId) {
        this.bookId = bookId;
    }

    /** The path setBookPath kept (the book's file); without one, getBookPath(). */
    @Override
    public String getPath() {
        return bookId != null ? bookId : getBookPath();
    }

    @Override
    public boolean isLocal() {
        return opened;
    }

    @Override
    public BookProgress getProgress() {
        return progress;
    }

    public AbstractBookInformation() {
    }

    @Override
    public void setBookName(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void setContext(Context context) {
        // Keeps the application context rather than the caller's, so this object does not hold on
        // to an Activity; the argument must be non-null.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getBookPath() {
        BookProgress progress = getProgress();
        // The book id stored inside the progress; null while no progress is set.
        return progress == null ? null : progress.getBookId();
    }

    @Override
    public String getCoverUrl() {
        // The bookshelf is queried only when no file path is known and a book id exists. The
        // result is cached in filePath, so getBookName and later calls use it too.
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(getBookPath())) {
            filePath = BookShelfDao.findCoverUrl(getBookPath());
        }
        return filePath;
    }

    @Override
    public boolean isFinished() {
        return valid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: filePath, bookId, progress,
     * then the flag array. Changing one side without the other misaligns every later read.
     */
    AbstractBookInformation(Parcel in) {
        filePath = in.readString();
        bookId = in.readString();
        progress = in.readParcelable(getClass().getClassLoader());
        // The length of 3 must match the array written in writeToParcel, because
        // Parcel.readBooleanArray rejects a length mismatch.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        opened = flags[0];
        valid = flags[1];
        finished = flags[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(bookId);
        dest.writeParcelable(progress, flags);
        // The order here fixes the indices the Parcel constructor reads: opened at 0, valid at 1,
        // finished at 2.
        boolean[] obj = {opened, valid, finished};
        dest.writeBooleanArray(obj);
    }

    @Override
    public boolean isChanged() {
        return finished;
    }
}

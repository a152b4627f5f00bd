package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.Context;

import com.baidu.shucheng.reader.ReaderLauncher;

/**
 * Opens a book that is not on the shelf in the reader. So far: read at a chapter.
 */
public class BookReadLauncher {

    private final Context context;

    public BookReadLauncher(Context context) {
        this.context = context;
    }

    /**
     * Opens the online book at the chapter (0-based index) and paragraph; addShelf puts it on the
     * shelf as it opens. The reader is started from the launcher when there is one.
     */
    public void read(String bookId, String from, String siteId, String chapterIndex, String paragraph, String other,
                     boolean addShelf, Activity launcher) {
        ReaderLauncher.launch(launcher != null ? launcher : context, bookId, from, siteId, chapterIndex, paragraph, other,
                false, false, addShelf);
    }
}

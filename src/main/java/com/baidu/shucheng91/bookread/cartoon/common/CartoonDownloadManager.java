/*
 * Each call builds a new DownloadPopup, gives it the book, chapter and callback, then shows it at
 * the anchor view.
 */
package com.baidu.shucheng91.bookread.cartoon.common;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng91.bookread.cartoon.ui.DownloadPopup;

/** Opens the comic's batch download pop-up (cartoon.ui.DownloadPopup) over a screen. */
public class CartoonDownloadManager {

    /**
     * Created eagerly and holds no state.
     */
    private static final CartoonDownloadManager INSTANCE = new CartoonDownloadManager();

    public static CartoonDownloadManager getInstance() {
        return INSTANCE;
    }

    public void showDownloadDialog(Activity activity, String bookId, String bookName, String chapterId,
                                   DownloadCallback callback, View anchor) {
        DownloadPopup popup = new DownloadPopup(activity, null);
        // The book info and callback are set before show is called.
        popup.setBookInfo(bookId, bookName, chapterId);
        popup.setDownloadCallback(callback);
        popup.show(anchor);
    }
}

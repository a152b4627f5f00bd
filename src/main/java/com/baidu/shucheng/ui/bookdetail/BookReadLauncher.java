package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.ndaction.NdAction;

/**
 * Reads, fetches and lists an online book that is not on the shelf: the reader (at a chapter), the
 * book's shelf entry (.ndl) and its chapter list.
 */
public class BookReadLauncher {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

    /** Opens the online book in the reader at the chapter (empty: where the reader left it). */
    public void readBook(String bookId, String bookName, String siteId, String chapterId, String other,
                         boolean fromDetail, Activity launcher) {
        ReaderLauncher.openOnlineBook(launcher != null ? launcher : context, bookId, bookName, siteId, chapterId,
                other, false, fromDetail, false);
    }

    public void download(String bookId, String bookName, String siteId, BookFileValidator.BookDownloadCallback callback) {
        downloadBook(bookId, bookName, siteId, callback, null);
    }

    /**
     * Writes the book's shelf entry off the main thread; the callback hears onStart, then
     * onSuccess(entry) or onFail on the main thread, unless it is no longer alive.
     */
    public void downloadBook(final String bookId, final String bookName, final String siteId,
                             final BookFileValidator.BookDownloadCallback callback, NdlFile detail) {
        if (callback != null) {
            callback.onStart();
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final NdlFile ndlFile = BookFileValidator.validate(bookName, bookId, siteId,
                        UrlBuilder.readOnlineParams(bookId, bookName, siteId), null, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null || !callback.isAlive()) {
                            return;
                        }
                        if (ndlFile != null) {
                            callback.onSuccess(ndlFile);
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }

    /** Opens the book's chapter list through the readuserdo action. */
    public void openCatalog(String bookId, String bookName, String siteId, String chargeType, boolean batch,
                            boolean fromReader) {
        String site = siteId == null || siteId.isEmpty() ? "0" : siteId;
        String chapters = UrlBuilder.build("/api/chapters?bookid=" + UrlBuilder.encode(bookId));
        String book = UrlBuilder.build("/api/book?bookid=" + UrlBuilder.encode(bookId) + "&siteid=" + site
                + "&name=" + UrlBuilder.encode(bookName) + "&readuserdo_type=9&readuserdo_url="
                + UrlBuilder.encode(chapters));
        NdAction.execute(context, "ndaction:readuserdo(" + book + ")");
    }
}

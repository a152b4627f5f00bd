package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.zongheng.media.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
     * Writes the book's shelf entry (.ndl) now and records it on the shelf (call off the main
     * thread); the entry, or null when it could not be written.
     */
    public NdlFile addBookToShelf(String bookId, String bookName, String siteId, String chapterId, NdlFile detail) {
        NdlFile ndlFile = BookFileValidator.validate(bookName, bookId, siteId,
                UrlBuilder.readOnlineParams(bookId, bookName, siteId), null, null);
        if (ndlFile != null) {
            BookshelfManager.addBook(new BookshelfItem.Builder(ndlFile.getAbsolutePath()).setBookId(bookId)
                    .setBookName(bookName).setNetBook(true).build());
        }
        return ndlFile;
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

    /**
     * Opens an online book at the chapter with that id; type 1 is an audio book: its episodes are
     * loaded off the main thread and the player plays from that episode (a downloaded episode from
     * its file under download/&lt;book id&gt;/). Other types open the reader.
     */
    public static void launch(final Activity activity, final String bookId, final String bookName, boolean fromDetail,
                              final int chapterId, boolean notInShelf, int type) {
        if (type != 1) {
            new BookReadLauncher(activity).readBook(bookId, bookName, "0", String.valueOf(chapterId), "", fromDetail,
                    activity);
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                ZoneChapter[] episodes = ChapterLoader.loadChapters(new ChapterParser(),
                        UrlBuilder.buildChapterListUrl(bookId, 1, 100000, 0), bookId, bookName, 1, 100000, "", false, 0);
                if (episodes == null) {
                    return;
                }
                final List<MediaItem> items = new ArrayList<>();
                int start = 0;
                for (ZoneChapter episode : episodes) {
                    if (String.valueOf(chapterId).equals(episode.getChapterId())) {
                        start = items.size();
                    }
                    MediaItem item = new MediaItem();
                    item.id = episode.getChapterId();
                    item.bookId = bookId;
                    item.bookName = bookName;
                    item.title = episode.getChapterName();
                    item.url = episode.getChapterUrl();
                    item.filePath = StorageUtils.getRootPath("") + "download" + File.separator + bookId
                            + File.separator + episode.getChapterId();
                    items.add(item);
                }
                final int position = start;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ChapterMenu.getInstance().play(items, position);
                    }
                });
            }
        });
    }

    /** The older episode list's form: an audio book played from the episode with that id. */
    public static void launch(Activity activity, String bookId, String bookName, boolean fromDetail, int chapterId,
                              boolean notInShelf) {
        launch(activity, bookId, bookName, fromDetail, chapterId, notInShelf, 1);
    }

    /** Starts an audio book that is not on the shelf: it plays from its first episode. */
    public static void startRead(Activity activity, String bookId, String bookName, boolean fromDetail,
                                 boolean notInShelf) {
        launch(activity, bookId, bookName, fromDetail, 0, notInShelf, 1);
    }

    /**
     * = downloadBook: writes the book's shelf entry off the main thread and reports to the callback; a
     * comic's detail (.ndc) is written as it is, so that the entry opens in the comic reader.
     */
    public void loadBook(final String bookId, final String bookName, final String siteId,
                         final BookFileValidator.BookDownloadCallback callback, final NdlFile detail) {
        if (detail == null || !BookFileValidator.isCartoon(detail.getAbsolutePath())) {
            downloadBook(bookId, bookName, siteId, callback, detail);
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        ThreadUtils.runInBackground(() -> {
            final NdlFile entry = BookFileValidator.write(detail, UrlBuilder.readOnlineParams(bookId, bookName, siteId));
            mainHandler.post(() -> {
                if (callback == null || !callback.isAlive()) {
                    return;
                }
                if (entry != null) {
                    callback.onSuccess(entry);
                } else {
                    callback.onFail();
                }
            });
        });
    }

    /** Writes the book's shelf entry and records it on the shelf now (call off the main thread); null on failure. */
    public NdlFile loadBookSync(String bookId, String bookName, String siteId,
                                BookFileValidator.BookDownloadCallback callback, NdlFile detail) {
        return addBookToShelf(bookId, bookName, siteId, null, detail);
    }

    /** The chapter list of a book whose shelf entry is at path. */
    public void openCatalog(String bookId, String bookName, String path, boolean fromShelf) {
        openCatalog(bookId, bookName, "0", null, false, false);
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

    /** Records the book file at path on the shelf; showOnShelf: it shows among the shelf's books. */
    public void addToShelf(String bookId, String bookName, String path, boolean showOnShelf) {
        BookshelfManager.addBook(new BookshelfItem.Builder(path).setBookId(bookId).setBookName(bookName)
                .setShowOnShelf(showOnShelf).build());
    }

    /** Starts buying the whole book (the purchase dialog of BaseBuyPayment). */
    public void buyBook(String bookId, String bookName, String siteId, String chargeType) {
        if (context instanceof Activity) {
            new BaseBuyPayment((Activity) context, bookId, bookName, null, false).show();
        }
    }

    /** Opens the downloaded EPUB in the reader; newlyAdded: it has just come onto the shelf. */
    public void openEpub(Activity activity, String bookId, String path, boolean newlyAdded) {
        ReaderLauncher.open(activity, path, false, true, null);
    }

    /** Opens the book file at path in the reader (an audio book's shelf entry plays, as on the shelf). */
    public void openBook(Activity activity, String path, boolean autoPlay, boolean fromDetail) {
        if (BookshelfManager.tryOpen(activity, new File(path))) {
            return;
        }
        ReaderLauncher.open(activity, path, autoPlay, fromDetail, null);
    }

    /** Opens the book file at path in the reader, from the detail screen. */
    public void openBook(Activity activity, String path, boolean autoPlay) {
        openBook(activity, path, autoPlay, true);
    }
}

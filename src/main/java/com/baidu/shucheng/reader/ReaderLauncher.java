package com.baidu.shucheng.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookshelf.BookFileUtils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.ndaction.NdAction;

/**
 * Opens a book in the reader: builds the reader's Intent from a file path or a history record and
 * starts it, or hands it to the caller's callback, which then starts it itself.
 */
public class ReaderLauncher {
    /** The reader screen. */
    public static final String READER_ACTIVITY = TextViewerActivity.class.getName();
    /** The viewer of page books (BookType.PDF, the .pdf files). */
    public static final String PDF_ACTIVITY = "com.baidu.shucheng.reader.viewer.pdf.PdfViewerActivity";

    public interface IntentCallback {
        void onIntentReady(Intent intent);
    }

    public interface LaunchCallback extends IntentCallback {
    }

    public interface Callback {
        void onReady(Intent intent);
    }

    /**
     * The reader's Intent for a book file (the PDF viewer's for a page book, the comic reader's for a comic's
     * .ndc entry, the online reader's for an online book's .ndl entry); null for an empty path.
     */
    public static Intent createIntent(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (BookFileValidator.isCartoon(path)) {
            // a comic's shelf entry (.ndc) opens in the comic reader at its first chapter
            com.baidu.netprotocol.NdlFile entry = BookFileValidator.readNdlFile(path);
            if (entry != null) {
                return new Intent(context, com.baidu.shucheng91.bookread.cartoon.CartoonActivity.class)
                        .putExtra("bookId", entry.getBookId()).putExtra("bookName", entry.getBookName());
            }
        }
        com.baidu.netprotocol.NdlFile online = BookFileUtils.isNdlFile(path) ? BookFileValidator.readNdlFile(path) : null;
        if (online != null) {
            // an online book's shelf entry (.ndl) reads its chapters online
            return onlineIntent(context, online.getBookId(), online.getBookName(), "");
        }
        Intent intent = new Intent();
        intent.setClassName(context, BookFileValidator.isPageFormat(path) ? PDF_ACTIVITY : READER_ACTIVITY);
        intent.putExtra("absolutePath", path);
        return intent;
    }

    /**
     * The reader's Intent at a history record's place; null when the record has no book path (the
     * history page keeps the path as the record's book name).
     */
    public static Intent createIntent(Context context, HistoryData history) {
        Intent intent = history == null ? null : createIntent(context,
                !TextUtils.isEmpty(history.getBookPath()) ? history.getBookPath() : history.getBookName());
        if (intent != null) {
            intent.putExtra("chapterIndex", history.getChapterIndex());
            intent.putExtra("book_id", history.getBookId());
            intent.putExtra("from", "history");
        }
        return intent;
    }

    public static void open(Context context, String path) {
        openBook(context, path, false, false, null);
    }

    public static void openBook(Context context, String path) {
        openBook(context, path, false, false, null);
    }

    public static void launch(Context context, String path) {
        openBook(context, path, false, false, null);
    }

    public static void open(Context context, String path, boolean autoPlay, boolean fromDetail, IntentCallback callback) {
        openBook(context, path, autoPlay, fromDetail, callback);
    }

    public static void launch(Context context, String path, boolean autoPlay, boolean fromDetail, LaunchCallback callback) {
        openBook(context, path, autoPlay, fromDetail, callback);
    }

    /**
     * Opens the book at path. With a callback the Intent goes to it and nothing is started here;
     * without one the reader is started. An empty path opens nothing.
     */
    public static void openBook(Context context, String path, boolean autoPlay, boolean fromDetail, IntentCallback callback) {
        Intent intent = context == null ? null : createIntent(context, path);
        if (intent == null) {
            return;
        }
        intent.putExtra("auto_play", autoPlay);
        intent.putExtra("from_detail", fromDetail);
        deliver(context, intent, callback);
    }

    public static void open(Context context, HistoryData history) {
        openHistory(context, history, null);
    }

    public static void launch(Context context, HistoryData history) {
        openHistory(context, history, null);
    }

    public static void launch(Context context, HistoryData history, final Callback callback) {
        openHistory(context, history, callback == null ? null : new IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                callback.onReady(intent);
            }
        });
    }

    /** Opens the book of a history record at its chapter; see openBook for the callback. */
    public static void openHistory(Context context, HistoryData history, IntentCallback callback) {
        Intent intent = context == null ? null : createIntent(context, history);
        if (intent != null) {
            deliver(context, intent, callback);
        }
    }

    /** Opens an online book by its id (no local file yet); the reader fetches its chapters. */
    public static void openOnlineBook(Context context, String bookId, String bookName, String siteId, String chapterId,
                                      String other, boolean autoPlay, boolean fromDetail, boolean addShelf) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        Intent intent = onlineIntent(context, bookId, bookName, siteId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("other", other);
        intent.putExtra("auto_play", autoPlay);
        intent.putExtra("from_detail", fromDetail);
        intent.putExtra("add_shelf", addShelf);
        deliver(context, intent, null);
    }

    private static Intent onlineIntent(Context context, String bookId, String bookName, String siteId) {
        Intent intent = new Intent();
        intent.setClassName(context, READER_ACTIVITY);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("site_id", siteId);
        // The reader reads an online book through its readonline link (as the reward window builds it).
        intent.putExtra("key_entity", NdAction.parse("ndaction:readonline("
                + UrlBuilder.getReadOnlineUrl(bookId, bookName, siteId) + ")"));
        return intent;
    }

    /**
     * Opens an online book at a chapter (0-based index, as text) and paragraph; from is the
     * reader's source, addShelf puts the book on the shelf as it opens.
     */
    public static void launch(Context context, String bookId, String from, String siteId, String chapterIndex,
                              String paragraph, String other, boolean autoPlay, boolean fromDetail, boolean addShelf) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, READER_ACTIVITY);
        intent.putExtra("book_id", bookId);
        intent.putExtra("from", from);
        intent.putExtra("site_id", siteId);
        intent.putExtra("chapterIndex", com.baidu.shucheng91.util.Utils.parseInt(chapterIndex, 0));
        intent.putExtra("paragraph", paragraph);
        intent.putExtra("other", other);
        // An action link (the readonline link) is the reader's entity: it reads the book's chapters through it.
        NdAction action = NdAction.parse(other);
        if (action != null) {
            intent.putExtra("key_entity", action);
        }
        intent.putExtra("auto_play", autoPlay);
        intent.putExtra("from_detail", fromDetail);
        intent.putExtra("add_shelf", addShelf);
        deliver(context, intent, null);
    }

    private static void deliver(Context context, Intent intent, IntentCallback callback) {
        if (callback != null) {
            callback.onIntentReady(intent);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

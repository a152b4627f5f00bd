package com.baidu.shucheng91.bookread.epub.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng91.ApplicationInit;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a book's EPUB file (the whole book, or its "part": the free part) into files/epub/ and
 * reports it by the local broadcast getBroadcastAction(bookId): extras epub_download_info_state
 * (1 progress, 3 finished, 4 failed), epub_download_info_path, epub_download_info_progress
 * (permille) and epub_is_full_file.
 */
public class BookFormatChecker {

    private static final Set<String> running = new HashSet<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getBroadcastAction(String bookId) {
        return "epub_download_" + bookId;
    }

    public static synchronized boolean isDownloading(String bookId) {
        return running.contains(bookId);
    }

    /** The whole book's file is there. */
    public static boolean isDownloaded(String bookId) {
        return file(bookId, false).exists();
    }

    /** The book's whole EPUB is on this device. */
    public static boolean isLocalBook(String bookId) {
        return isDownloaded(bookId);
    }

    /** The book's free part was brought onto this device (its part EPUB is there). */
    public static boolean isImportedBook(String bookId) {
        return file(bookId, true).exists();
    }

    /**
     * Starts the download of the url for the book; type "part" fetches the free part. Returns 3
     * when the file is there already (finished is reported at once), 2 when it is being
     * downloaded, 1 when it starts.
     */
    public static int startDownload(final Context context, final String bookId, String bookName, String url,
                                    String type) {
        final boolean full = !"part".equals(type);
        File target = file(bookId, !full);
        if (target.exists()) {
            report(context, bookId, 3, target.getAbsolutePath(), 1000, full);
            return 3;
        }
        synchronized (BookFormatChecker.class) {
            if (!running.add(bookId)) {
                return 2;
            }
        }
        report(context, bookId, 1, null, 0, full);
        DownloadManager.getInstance().download(url, relativePath(bookId, !full), new DownloadManager.Callback() {
            @Override
            public void onDownloaded(File file) {
                finish(context, bookId, 3, file.getAbsolutePath(), full);
            }

            @Override
            public void onFailed(String failedUrl) {
                finish(context, bookId, 4, null, full);
            }
        });
        return 1;
    }

    private static void finish(final Context context, final String bookId, final int state, final String path,
                               final boolean full) {
        synchronized (BookFormatChecker.class) {
            running.remove(bookId);
        }
        mainHandler.post(() -> report(context, bookId, state, path, state == 3 ? 1000 : 0, full));
    }

    private static void report(Context context, String bookId, int state, String path, int progress, boolean full) {
        Intent intent = new Intent(getBroadcastAction(bookId));
        intent.putExtra("epub_download_info_state", state);
        intent.putExtra("epub_download_info_path", path);
        intent.putExtra("epub_download_info_progress", progress);
        intent.putExtra("epub_is_full_file", full);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    private static String relativePath(String bookId, boolean part) {
        return "epub" + File.separator + bookId + (part ? ".part.epub" : ".epub");
    }

    static File file(String bookId, boolean part) {
        return new File(ApplicationInit.baseContext.getFilesDir(), relativePath(bookId, part));
    }

    /** = getBroadcastAction. */
    public static String getAction(String bookId) {
        return getBroadcastAction(bookId);
    }

    /** = startDownload. */
    public static int downloadBook(Context context, String bookId, String bookName, String url, String type) {
        return startDownload(context, bookId, bookName, url, type);
    }

    /** Opens the book file in the reader. */
    public static void openBook(Context context, String path) {
        com.baidu.shucheng.reader.ReaderLauncher.open(context, path);
    }

    /** = openBook for a book file that is there (the reader's openEpubInfo hands the book's id: nothing opens). */
    public static void openFormat(Context context, String path) {
        if (path != null && new File(path).isFile()) {
            openBook(context, path);
        }
    }

    /** Opens the book file in the reader at that chapter (bookId and type tell nothing more). */
    public static void open(Context context, String path, String bookId, int chapterIndex, String type) {
        Intent intent = com.baidu.shucheng.reader.ReaderLauncher.createIntent(context, path);
        if (intent != null) {
            intent.putExtra("chapterIndex", chapterIndex);
            context.startActivity(intent);
        }
    }
}

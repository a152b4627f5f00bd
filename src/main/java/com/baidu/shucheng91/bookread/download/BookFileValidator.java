package com.baidu.shucheng91.bookread.download;

import com.baidu.netprotocol.NdlFile;
import com.google.gson.Gson;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The shelf entries (.ndl files) of online books. Other parts add their members here
 * (download, find/read an entry...).
 */
public class BookFileValidator {

    /**
     * Writes the shelf entry of an online book (name, id, the readonline link) into the books
     * folder and returns it; null when it cannot be written. The cover and source are the shelf
     * record's business, not the entry's.
     */
    public static NdlFile validate(String bookName, String bookId, String resId, String readAction,
                                   String imgUrl, String source) {
        NdlFile ndl = new NdlFile();
        ndl.setBookName(bookName);
        ndl.setBookId(bookId);
        if (imgUrl != null) {
            ndl.setImgUrl(imgUrl);
        }
        return write(ndl, readAction);
    }

    /** Writes the given entry (e.g. a comic's .ndc with its author and cover) with its readonline link; null on failure. */
    public static NdlFile write(NdlFile ndl, String readAction) {
        ndl.setReadUrl(readAction);
        File file = new File(ndl.getAbsolutePath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(ndl).getBytes(StandardCharsets.UTF_8));
            return ndl;
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }

    public static NdlFile createNdlFile(String bookName, String bookId, String resId, String readAction,
                                        String imgUrl, String source) {
        return validate(bookName, bookId, resId, readAction, imgUrl, source);
    }

    public static NdlFile loadBookFile(String bookName, String bookId, String resId, String readAction,
                                       String imgUrl, String source) {
        return validate(bookName, bookId, resId, readAction, imgUrl, source);
    }

    /**
     * Writes the shelf entry of a bought online book (call off the main thread): named after the
     * detail's book name when a detail is given (with its cover), else after bookName; the callback
     * hears onStart, then onSuccess(entry) or onFail. from and bought tell the entry nothing more.
     */
    public static void download(String bookName, String bookId, int from, String siteId, boolean bought,
                                BookDownloadCallback callback, NdlFile detail) {
        String name = detail != null && detail.getBookName() != null ? detail.getBookName() : bookName;
        callback.onStart();
        NdlFile ndl = validate(name, bookId, siteId, com.baidu.shucheng91.common.UrlBuilder.readOnlineParams(bookId,
                name, siteId), detail == null ? null : detail.getImgUrl(), null);
        if (ndl != null) {
            callback.onSuccess(ndl);
        } else {
            callback.onFail();
        }
    }

    /**
     * Follows the download of an online book's entry: a downloader calls onStart, then onDownloaded
     * (callers write it as onSuccess too) or onFail.
     */
    /** A comic on the shelf (its entry file is a .ndc). */
    public static boolean isCartoon(String path) {
        return path != null && path.toLowerCase().endsWith(".ndc");
    }

    public static boolean isEpub(String path) {
        return path != null && path.toLowerCase().endsWith(".epub");
    }

    /** A book read by chapters (an online entry .ndl/.ndc, or .epub): its place is a chapter location. */
    public static boolean isChapterFormat(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        return lower.endsWith(".ndl") || lower.endsWith(".ndc") || lower.endsWith(".epub");
    }

    /** A book read by pages (.pdf): its place is a page location. */
    public static boolean isPageFormat(String path) {
        return path != null && path.toLowerCase().endsWith(".pdf");
    }

    public static NdlFile findNdlFile(String path) {
        return readNdlFile(path);
    }

    /** The online book entry an .ndl/.ndc file holds (as validate wrote it), or null. */
    public static NdlFile readNdlFile(String path) {
        try {
            return new Gson().fromJson(new String(java.nio.file.Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8), NdlFile.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** A book the reader can read aloud (a text book: txt, epub, umd, or an online book's .ndl). */
    /** A book file on the disk in a format the reader opens. */
    public static boolean isValid(String path) {
        return isSupported(path) && new java.io.File(path).isFile();
    }

    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".txt") || lower.endsWith(".epub") || lower.endsWith(".umd") || lower.endsWith(".ndl");
    }

    public interface BookDownloadCallback {
        default void onStart() {
        }

        default void onDownloaded(NdlFile ndlFile) {
            onSuccess(ndlFile);
        }

        default void onSuccess(NdlFile ndlFile) {
        }

        default void onFail() {
        }

        /** The download was given up by the user. */
        default void onCancel() {
        }

        /** False once the screen that waits for the result is gone: the result is then dropped. */
        default boolean isAlive() {
            return true;
        }

        /** The load is over, whatever its result. */
        default void onFinish() {
        }

        default boolean isCancelable() {
            return true;
        }
    }
}

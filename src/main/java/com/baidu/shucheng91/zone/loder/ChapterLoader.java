package com.baidu.shucheng91.zone.loder;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches bought chapters of a book onto the device, off the main thread: each chapter's content
 * URL into the book's chapter folder (/chapters/&lt;bookId&gt;/&lt;chapterId&gt;); and loads a page of a
 * book's chapter list.
 */
public class ChapterLoader {

    /** What a running load tells its listeners; each step does nothing unless overridden. */
    public abstract static class Callback {
        /** The service's answer to a purchase the load needed. */
        public void onResultMessage(ResultMessage message) {
        }

        /** The chapter at index is on the device. */
        public void onChapterReady(ChapterLoader loader, int index) {
        }

        /** The load ended without a chapter. */
        public void onDismiss() {
        }

        /** A message for the reader (a failure's text). */
        public void onMessage(String message) {
        }
    }

    private final List<Callback> listeners = new CopyOnWriteArrayList<>();
    protected String bookId;

    /** Adds a listener (once). */
    public void addListener(Callback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(Callback callback) {
        listeners.remove(callback);
    }

    protected List<Callback> getListeners() {
        return listeners;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Checks that the load can run: a network is there and, when only Wi-Fi may be used, it is
     * Wi-Fi. False tells every listener onDismiss.
     */
    public boolean prepare(boolean onlyWifi) {
        boolean ok = NetworkUtils.isNetworkAvailable() && (!onlyWifi || NetworkUtils.isWifiConnected());
        if (!ok) {
            for (Callback callback : listeners) {
                callback.onDismiss();
            }
        }
        return ok;
    }

    /** Runs the load in the background; the book's loader is known to ChapterLoaderManager meanwhile. */
    public void start() {
        ChapterLoaderManager.put(bookId, this);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                } finally {
                    ChapterLoaderManager.remove(bookId, ChapterLoader.this);
                }
            }
        });
    }

    /** The load itself, on a worker thread. */
    protected void load() {
    }

    /** The file a chapter of the book is kept in. */
    public static File getChapterFile(String bookId, String chapterId) {
        return new File(StorageUtils.getFilePath("/chapters/" + bookId), chapterId);
    }

    /**
     * Fetches the book's catalogue in the background (ChapterListLoader keeps it in
     * FavoriteHelper); the two flags ask for nothing more here.
     */
    public static void load(final String bookId, boolean force, boolean notify) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                new com.baidu.shucheng91.zone.novelzone.ChapterListLoader().load(bookId, null);
            }
        });
    }

    /** Fetches the chapters (chapter id to content URL) of the book. */
    public static void load(final String bookId, Map<String, String> chapters) {
        final Map<String, String> todo = new HashMap<>(chapters);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> chapter : todo.entrySet()) {
                    byte[] data = NetworkUtils.getInstance().getBytes(chapter.getValue(), -1);
                    if (data == null) {
                        continue;
                    }
                    File file = getChapterFile(bookId, chapter.getKey());
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        return;
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    } catch (IOException e) {
                        // The chapter is fetched again when it is opened.
                    }
                }
            }
        });
    }

    /**
     * The chapters the url lists (its page and page size are in the url), or null when the
     * service can not be reached or refuses; on the calling thread (call it off the main thread).
     * The book, page, site and flags name the request for the caller; the answer alone decides the
     * result.
     */
    public static ZoneChapter[] loadChapters(ChapterParser parser, String url, String bookId, String bookName,
                                             int pageIndex, int pageSize, String siteId, boolean fromCache, int flags) {
        ApiResponse response = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0, url, ApiResponse.class);
        if (response == null) {
            // a plain chapter list (the book's whole catalogue) comes without the envelope
            byte[] body = NetworkUtils.getInstance().getBytes(url, -1);
            String text = body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8).trim();
            return text != null && text.startsWith("[") ? parser.parse(text) : null;
        }
        if (response.getCode() != 0) {
            return null;
        }
        return parser.parse(response.getData());
    }

    /** The same without a page size (the url holds it). */
    public static ZoneChapter[] loadChapters(ChapterParser parser, String url, String bookId, String bookName,
                                             int pageIndex, String siteId, boolean fromCache, int flags) {
        return loadChapters(parser, url, bookId, bookName, pageIndex, 0, siteId, fromCache, flags);
    }
}

package com.baidu.shucheng91.zone.novelzone;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoaderManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The batch downloads of online books' chapters: which books have one running, and how far the
 * last one got (percent). Chapters are kept as the online reader keeps them.
 */
public class ChapterDownloadManager {

    private static final ChapterDownloadManager instance = new ChapterDownloadManager();

    private final Set<String> downloading = new HashSet<>();
    private volatile int progress;

    public static ChapterDownloadManager getInstance() {
        return instance;
    }

    /** A batch download of the book's chapters, or a chapter load of the book (ChapterLoaderManager), is running. */
    public synchronized boolean isDownloading(String bookId) {
        return bookId != null && (downloading.contains(bookId) || ChapterLoaderManager.get(bookId) != null);
    }

    /** Percent of the running (or last) batch download. */
    public int getProgress() {
        return progress;
    }

    /**
     * Fetches the chapters (chapter id to content URL; a service URL gets the session, so bought
     * chapters come whole) of the book in the background; listener
     * (may be null) hears each step's percent and, on the worker thread, the end (true when every
     * chapter was saved). Refused (false) while the book has a download running.
     */
    public boolean download(final String bookId, Map<String, String> chapters, final Listener listener) {
        synchronized (this) {
            if (bookId == null || !downloading.add(bookId)) {
                return false;
            }
        }
        final Map<String, String> todo = new HashMap<>(chapters);
        progress = 0;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int done = 0;
                boolean saved = true;
                for (String url : todo.values()) {
                    try {
                        saved &= keep(bookId, new ApiResponse(NetworkUtils.getInstance().getBytes(UrlBuilder.appendCommonParams(url), -1)));
                    } catch (RuntimeException e) {
                        saved = false;
                    }
                    done++;
                    progress = done * 100 / todo.size();
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
                synchronized (ChapterDownloadManager.this) {
                    downloading.remove(bookId);
                }
                if (listener != null) {
                    listener.onFinished(saved);
                }
            }
        });
        return true;
    }

    /** Keeps a chapter the service answered ({index, name, text}) where the reader reads it (OnlineTextSource: by its place, from 0). */
    private static boolean keep(String bookId, ApiResponse answer) {
        if (answer.getCode() != 0) {
            return false;
        }
        JsonObject chapter = new JsonParser().parse(answer.getData()).getAsJsonObject();
        return OnlineTextSource.keepChapter(ChapterLoader.getChapterFile(bookId, String.valueOf(chapter.get("index").getAsInt() - 1)), chapter);
    }

    /** Told how a batch download goes. */
    public interface Listener {
        void onProgress(int percent);

        void onFinished(boolean success);
    }
}

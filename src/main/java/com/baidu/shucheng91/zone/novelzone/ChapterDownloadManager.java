package com.baidu.shucheng91.zone.novelzone;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoaderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The batch downloads of online books' chapters: which books have one running, and how far the
 * last one got (percent). Chapters go where ChapterLoader keeps them.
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
                for (Map.Entry<String, String> chapter : todo.entrySet()) {
                    saved &= save(ChapterLoader.getChapterFile(bookId, chapter.getKey()),
                            NetworkUtils.getInstance().getBytes(UrlBuilder.appendCommonParams(chapter.getValue()), -1));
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

    private static boolean save(File file, byte[] data) {
        if (data == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Told how a batch download goes. */
    public interface Listener {
        void onProgress(int percent);

        void onFinished(boolean success);
    }
}

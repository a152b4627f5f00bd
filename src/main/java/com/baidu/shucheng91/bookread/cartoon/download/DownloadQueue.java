package com.baidu.shucheng91.bookread.cartoon.download;

import com.baidu.shucheng91.bookread.cartoon.common.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a comic's free chapters (a chapter with a price is bought through the download pop-up
 * instead) on one worker: each chapter's page images go into ChapterLoader.getDownloadDir(book,
 * chapter) as 000, 001, ..., where the comic reader looks for them. A book stays "downloading" from
 * setDownloading(book, true) until its queued chapters are done.
 */
public class DownloadQueue {

    private static final DownloadQueue INSTANCE = new DownloadQueue();

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Integer> pending = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cartoon-download");
        thread.setDaemon(true);
        return thread;
    });

    public static DownloadQueue getInstance() {
        return INSTANCE;
    }

    public void setDownloading(String bookId, boolean downloading) {
        if (downloading) {
            this.downloading.add(bookId);
        } else {
            this.downloading.remove(bookId);
        }
    }

    public boolean isDownloading(String bookId) {
        return downloading.contains(bookId);
    }

    /** Queues the free ones of the chapters; the book stops "downloading" when they are done. */
    public void addChapters(ZoneChapter[] chapters, final String bookId) {
        final List<ZoneChapter> free = new ArrayList<>();
        for (ZoneChapter chapter : chapters) {
            if (chapter.getPrice() <= 0 && !chapter.isUnavailable()) {
                free.add(chapter);
            }
        }
        synchronized (pending) {
            Integer count = pending.get(bookId);
            pending.put(bookId, count == null ? 1 : count + 1);
            setDownloading(bookId, true);
        }
        worker.execute(() -> {
            try {
                ChapterLoader loader = new ChapterLoader();
                for (ZoneChapter chapter : free) {
                    loader.downloadPages(bookId, chapter);
                }
            } catch (IOException e) {
                Logger.e(e);
            } finally {
                synchronized (pending) {
                    Integer count = pending.get(bookId);
                    if (count == null || count <= 1) {
                        pending.remove(bookId);
                        setDownloading(bookId, false);
                    } else {
                        pending.put(bookId, count - 1);
                    }
                }
            }
        });
    }
}

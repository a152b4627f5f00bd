package com.baidu.shucheng91.bookread.cartoon.purchase;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.cartoon.common.ChapterLoader;
import com.baidu.shucheng91.bookread.cartoon.ui.chapter.CartoonChapterInfo;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the bought chapters of comics: each chapter's page images go into
 * ChapterLoader.getDownloadDir(book, chapter) as 000, 001, ... (where the comic reader looks for
 * them), one book at a time per book id, off the main thread.
 */
public class PurchaseManager {

    private static final PurchaseManager INSTANCE = new PurchaseManager();

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    /** Whether the chapters of the book are being downloaded now. */
    public boolean isDownloading(String bookId) {
        return downloading.contains(bookId);
    }

    public void startDownload(final String bookId, final CartoonChapterInfo info) {
        if (info == null || !downloading.add(bookId)) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            try {
                ChapterLoader loader = new ChapterLoader();
                for (ZoneChapter chapter : info.getChapters()) {
                    loader.downloadPages(bookId, chapter);
                }
            } catch (IOException e) {
                Logger.e(e);
            } finally {
                downloading.remove(bookId);
            }
        });
    }
}

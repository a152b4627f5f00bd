package com.baidu.shucheng91.zone.loder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.novelzone.NovelZoneFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one chapter of an online book by its download link into the book's chapter zip
 * (NovelZoneFiles) and tells its listeners, on the main thread, that the chapter at its place is
 * ready (or, when nothing came, that the load was dismissed).
 */
public class ChapterDownloader extends ChapterLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String bookName;
    private String chapterName;
    private String url;
    private String key;
    private boolean readerFlag;
    private boolean autoDownload;
    private int position;
    private int pageIndex;
    private int totalCount;
    private int pageCount;
    private String sourceId;
    private int sourceType;

    public ChapterDownloader(String bookName, String chapterName) {
        this.bookName = bookName;
        this.chapterName = chapterName;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** The chapter's download link, the reader's flag and the key it is kept under (its book's id here). */
    public void setSource(String url, boolean readerFlag, String key) {
        this.url = url;
        this.readerFlag = readerFlag;
        this.key = key;
        this.bookId = key;
    }

    /** The chapter's place in its page of the chapter list, the page and the list's sizes. */
    public void setPageInfo(int position, int pageIndex, int totalCount, int pageCount) {
        this.position = position;
        this.pageIndex = pageIndex;
        this.totalCount = totalCount;
        this.pageCount = pageCount;
    }

    public void setCallback(Callback callback) {
        addListener(callback);
    }

    public void setSourceInfo(String sourceId, int sourceType) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    /** The chapter's place in the whole book. */
    public int getChapterIndex() {
        return Math.max(0, pageIndex - 1) * Math.max(1, totalCount > 0 && pageCount > 0
                ? (totalCount + pageCount - 1) / pageCount : 1) + position;
    }

    @Override
    protected void load() {
        byte[] data = TextUtils.isEmpty(url) ? null : NetworkUtils.getInstance().getBytes(url, -1);
        boolean saved = data != null && data.length > 0 && save(data);
        MAIN.post(() -> {
            for (Callback callback : getListeners()) {
                if (saved) {
                    callback.onChapterReady(ChapterDownloader.this, getChapterIndex());
                } else {
                    callback.onDismiss();
                }
            }
        });
    }

    private boolean save(byte[] data) {
        File file = NovelZoneFiles.getZipFile(bookName, chapterName);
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
}

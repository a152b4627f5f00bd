package com.baidu.shucheng91.bookread.epub;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An EPUB book's reading rights as the reader keeps them: how many chapters are free (-1: no
 * limit, as for a book of the user's own). Kept in temp/epub/&lt;file name&gt;.free.
 */
public class EpubBook {
    private static EpubBook instance;

    private final String path;
    private int freeChapterCount = -1;

    private EpubBook(String path) {
        this.path = path;
        File file = stateFile();
        if (file.isFile()) {
            try {
                freeChapterCount = Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
            } catch (IOException | NumberFormatException e) {
                freeChapterCount = -1;
            }
        }
    }

    /** The book at path (the last one asked for is kept). */
    public static synchronized EpubBook getInstance(String path) {
        if (instance == null || !instance.path.equals(path)) {
            instance = new EpubBook(path);
        }
        return instance;
    }

    public static EpubBook open(String path) {
        return getInstance(path);
    }

    private File stateFile() {
        return new File(StorageUtils.getAbsolutePath("temp/epub/" + Utils.getFileName(path) + ".free"));
    }

    public int getFreeChapterCount() {
        return freeChapterCount;
    }

    public void setFreeChapterCount(int freeChapterCount) {
        this.freeChapterCount = freeChapterCount;
    }

    /** Keeps the free chapter count for the next open. */
    public void save() {
        File file = stateFile();
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), String.valueOf(freeChapterCount).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // kept in memory only
        }
    }

    /** Whether chapter index may be read without buying: within the free chapters. */
    public boolean isChapterUnlocked(int index) {
        return freeChapterCount < 0 || index < freeChapterCount;
    }

    // ---- the book's chapters (its spine's sections) ----

    private EpubBookManager manager() {
        return EpubBookManager.open(path);
    }

    public int getChapterCount() {
        return manager().getSectionCount();
    }

    /** The chapter at index; null outside the book. */
    public EpubChapter getChapter(int index) {
        if (index < 0 || index >= getChapterCount()) {
            return null;
        }
        return new EpubChapter(index, manager().getSection(index));
    }

    public List<EpubChapter> getChapters() {
        List<EpubChapter> chapters = new ArrayList<>();
        for (int i = 0; i < getChapterCount(); i++) {
            chapters.add(getChapter(i));
        }
        return chapters;
    }

    /** The chapter after index; -1 after the last. */
    public int getNextChapterIndex(int index) {
        return index + 1 < getChapterCount() ? index + 1 : -1;
    }

    public int getNextIndex(int index) {
        return getNextChapterIndex(index);
    }

    /** The chapter before index; -1 before the first. */
    public int getPreviousChapterIndex(int index) {
        return index > 0 ? index - 1 : -1;
    }

    public int getPrevIndex(int index) {
        return getPreviousChapterIndex(index);
    }

    public int findNextIndex(int index) {
        return getNextChapterIndex(index);
    }

    public int findPrevIndex(int index) {
        return getPreviousChapterIndex(index);
    }

    /** The book's folder under temp/ (its chapters are unpacked there), ending with '/'. */
    public String getRootDir() {
        return "epub/" + Utils.getFileName(path) + "/";
    }
}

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

    /** The chapters' titles in order. */
    public List<String> getChapterNames() {
        List<String> names = new ArrayList<>();
        for (EpubChapter chapter : getChapters()) {
            names.add(chapter.getTitle());
        }
        return names;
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

    // ---- the book's information, catalogue and navigation (one object: the book) ----

    /** The book as its information (the reader's getBookInfo). */
    public EpubBook getBookInfo() {
        return this;
    }

    /** The book as its catalogue (getChapters). */
    public EpubBook getCatalog() {
        return this;
    }

    /** The book that a navigator walks (the book itself). */
    public EpubBook getBook() {
        return this;
    }

    /** = open: the book at path with its catalogue. */
    public static EpubBook parse(String path) {
        return open(path);
    }

    /** The index of the chapter whose file is href (-1 when none). */
    public int indexOfHref(String href) {
        for (int i = 0; i < getChapterCount(); i++) {
            String file = manager().getSection(i).getRelativePath();
            if (file != null && href != null && (file.equals(href) || file.endsWith("/" + href) || href.endsWith("/" + file))) {
                return i;
            }
        }
        return -1;
    }

    /** "little" when only the free part of the book was fetched (a .part.epub file), else "full". */
    public String getType() {
        return path.endsWith(".part.epub") ? "little" : "full";
    }

    private String bookId;

    /** The book's id from its package file (dc:identifier); null when it has none. */
    public String getBookId() {
        if (bookId == null) {
            EpubInfo info = EpubInfo.parse(path);
            bookId = info == null ? null : info.getBookId();
        }
        return bookId;
    }

    /** The chapter must be bought to be read (it lies past the free chapters). */
    public boolean isChargeChapter(int index) {
        return !isChapterUnlocked(index);
    }

    /** Sets and keeps the number of free chapters (the price record's freechapter). */
    public void setFreeChapter(int count) {
        setFreeChapterCount(count);
        save();
    }

    /** The free chapters as ranges of indexes (all chapters when there is no limit). */
    public List<FreeChapter> getFreeChapters() {
        List<FreeChapter> list = new ArrayList<>();
        list.add(new FreeChapter(null, 0, freeChapterCount < 0 ? Integer.MAX_VALUE : freeChapterCount - 1));
        return list;
    }

    /** The chapters of the book bought on this device (FavoriteChapterStore, by chapter id); null without a book id. */
    public List<BoughtChapter> getBoughtChapters() {
        String id = getBookId();
        if (id == null) {
            return null;
        }
        List<BoughtChapter> list = new ArrayList<>();
        String ids = com.baidu.shucheng91.favorite.FavoriteChapterStore.getChapterIds(id);
        if (!ids.isEmpty()) {
            for (String chapterId : ids.split(",")) {
                list.add(new BoughtChapter(chapterId));
            }
        }
        return list;
    }

    /** Free chapters: one by id, or a range of indexes. */
    public static class FreeChapter {
        public String chapterId;
        private final int first;
        private final int last;

        public FreeChapter(String chapterId, int first, int last) {
            this.chapterId = chapterId;
            this.first = first;
            this.last = last;
        }

        public boolean contains(int index) {
            return index >= first && index <= last;
        }
    }

    /** A bought chapter (by id). */
    public static class BoughtChapter {
        public String id;

        public BoughtChapter(String id) {
            this.id = id;
        }

        /** A chapter bought by id holds no range of indexes. */
        public boolean contains(int index) {
            return false;
        }
    }

    private int deviceState;
    private int currentChapterIndex = -1;

    /** The book's device-bind state (0: not checked yet). */
    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public int getDeviceState() {
        return deviceState;
    }

    /** Notes the chapter being read (the reader's source sets it when it loads one). */
    public void setCurrentChapterIndex(int index) {
        currentChapterIndex = index;
    }

    /** The chapter being read, or null before one is loaded. */
    public EpubChapter getCurrentChapter() {
        return currentChapterIndex < 0 ? null : getChapter(currentChapterIndex);
    }
}

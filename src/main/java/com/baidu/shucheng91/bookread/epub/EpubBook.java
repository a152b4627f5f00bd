package com.baidu.shucheng91.bookread.epub;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
}

package com.baidu.shucheng91.bookshelf;

import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The shelf's order by its sort setting (0: oldest file first, 1: newest file first, else by name) and the
 * place of its folders (folder site 0: before the books, else after them).
 */
public class ShelfSorter {

    /** Sorts a folder's books and its folders by the sort setting. */
    public static void applyFolderOrder(String folderPath, List<File> files, List<File> folders) {
        Comparator<File> comparator = comparator(ReaderSettings.getSort());
        Collections.sort(files, comparator);
        if (folders != null) {
            Collections.sort(folders, comparator);
        }
    }

    private static Comparator<File> comparator(int sort) {
        if (sort == 0) {
            return (a, b) -> Long.compare(a.lastModified(), b.lastModified());
        }
        if (sort == 1) {
            return (a, b) -> Long.compare(b.lastModified(), a.lastModified());
        }
        return (a, b) -> a.getName().compareToIgnoreCase(b.getName());
    }

    /** Puts the folders that files lacks into files: first or last by the folder site setting. */
    public static void sortFoldersFirst(List<File> folders, List<File> files) {
        List<File> missing = new ArrayList<>();
        for (File folder : folders) {
            if (!files.contains(folder)) {
                missing.add(folder);
            }
        }
        if (ReaderSettings.getFolderSite() == 0) {
            files.addAll(0, missing);
        } else {
            files.addAll(missing);
        }
    }
}

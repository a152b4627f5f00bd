package com.baidu.shucheng91.filesearch.sort;

import com.baidu.shucheng91.browser.iconifiedText.FileEntry;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The order of the file browser's files: 0 by name, 3 by time (newest first), 4 by size (largest
 * first), 5 by type, then name; any other mode by name. Names compare by the collation of the
 * default locale; the keys made for a sort are kept until close().
 */
public class FileSortComparator implements Comparator<FileEntry> {

    public static final int BY_NAME = 0;
    public static final int BY_TIME = 3;
    public static final int BY_SIZE = 4;
    public static final int BY_TYPE = 5;

    private final int mode;
    private final Collator collator = Collator.getInstance(Locale.getDefault());
    private final Map<String, CollationKey> keys = new HashMap<>();

    public FileSortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(FileEntry a, FileEntry b) {
        int result = 0;
        if (mode == BY_TIME) {
            result = Long.compare(b.getLastModified(), a.getLastModified());
        } else if (mode == BY_SIZE) {
            result = Long.compare(b.getFileSize(), a.getFileSize());
        } else if (mode == BY_TYPE) {
            result = String.valueOf(a.getMimeType()).compareTo(String.valueOf(b.getMimeType()));
        }
        return result != 0 ? result : key(a.getName()).compareTo(key(b.getName()));
    }

    private CollationKey key(String name) {
        CollationKey key = keys.get(name);
        if (key == null) {
            key = collator.getCollationKey(name);
            keys.put(name, key);
        }
        return key;
    }

    /** Drops the keys made for the sort. */
    public void close() {
        keys.clear();
    }
}

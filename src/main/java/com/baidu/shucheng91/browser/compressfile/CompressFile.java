package com.baidu.shucheng91.browser.compressfile;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * An archive opened as a book (zip or rar): its file entries, in archive order. The rar reader's
 * CompressArchive is this type (getFileNames/getFilePaths).
 */
public abstract class CompressFile implements Closeable {
    protected final String path;

    protected CompressFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The file entries' names (the caller may sort this list). */
    public abstract ArrayList<String> getFileList();

    /** The file entries' paths in archive order; an entry's index is its place here. */
    public abstract ArrayList<String> getFilePathList();

    /** Unpacks the entry to its temp path (an existing file is kept unless overwrite); false on failure. */
    public abstract boolean extract(String entry, boolean overwrite);

    public ArrayList<String> getFileNames() {
        return getFileList();
    }

    public ArrayList<String> getFilePaths() {
        return getFilePathList();
    }
}

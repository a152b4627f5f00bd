package lib.common.app.core.book;

import java.io.File;

/**
 * The open text file of a book as the reader keeps it: its size (the reader turns a percent of
 * the book into a byte position with it).
 */
public class BookCache {
    private final long size;

    public BookCache(String path) {
        this.size = path == null ? 0 : new File(path).length();
    }

    public long getSize() {
        return size;
    }
}

package com.baidu.shucheng91.bookread.chm.catalog.model;

import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;

import java.util.List;

/** A CHM book's contents in reading order. */
public class ChmCatalog {
    private final List<CHMIndex> indexes;

    public ChmCatalog(List<CHMIndex> indexes) {
        this.indexes = indexes;
    }

    public int getCount() {
        return indexes.size();
    }

    /** The entry at that place, or null outside the contents. */
    public CHMIndex getIndex(int index) {
        return index >= 0 && index < indexes.size() ? indexes.get(index) : null;
    }

    /** The entry at that place (the reader's name for getIndex). */
    public CHMIndex getEntry(int index) {
        return getIndex(index);
    }

    /** Lets go of the book the contents were read from. */
    public void close() {
        ChmParser.close();
    }
}

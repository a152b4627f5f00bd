package com.baidu.shucheng91.bookread.chm.catalog.model;

import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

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
}

package com.baidu.shucheng91.favorite;

/** One book's entry in NoteCache: the number of notes the notes store keeps for the book. */
public class CacheEntry {

    public long size;

    public CacheEntry(long size) {
        this.size = size;
    }
}

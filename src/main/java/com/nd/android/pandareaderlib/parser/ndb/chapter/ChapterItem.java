package com.nd.android.pandareaderlib.parser.ndb.chapter;

/** One chapter of an NDB book: its name and where its text starts. */
public class ChapterItem {
    private final String name;
    private final int offset;

    public ChapterItem(String name, int offset) {
        this.name = name;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }
}

package com.nd.android.pandareaderlib.parser.ndb.chapter;

/** An NDB book's chapter record: the chapters and their start offsets, in the same order. */
public class ChapterIndex {
    private final ChapterList chapters;
    private final int[] offsets;

    public ChapterIndex(ChapterList chapters) {
        this.chapters = chapters;
        offsets = new int[chapters.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = chapters.get(i).getOffset();
        }
    }

    public ChapterList getChapters() {
        return chapters;
    }

    public int[] getOffsets() {
        return offsets;
    }
}

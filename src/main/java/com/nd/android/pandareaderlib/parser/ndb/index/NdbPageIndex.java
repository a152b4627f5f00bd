package com.nd.android.pandareaderlib.parser.ndb.index;

/** An NDB book's page record: the start offset of each page in the unpacked text. */
public class NdbPageIndex {
    private final int[] offsets;

    public NdbPageIndex(int[] offsets) {
        this.offsets = offsets;
    }

    public int[] getOffsets() {
        return offsets;
    }
}

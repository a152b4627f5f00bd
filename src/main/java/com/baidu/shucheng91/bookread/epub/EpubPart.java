package com.baidu.shucheng91.bookread.epub;

/** A part of an EPUB book fetched on its own (its file and the chapter it starts at). */
public class EpubPart {
    private final String path;
    private final int index;

    public EpubPart(String path, int index) {
        this.path = path;
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }
}

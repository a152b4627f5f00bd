package com.baidu.pandareader.engine.layout.line;

/**
 * Where a page line starts in the book: location is the byte offset of its paragraph in the file,
 * index the character of that paragraph the line starts at, percent the share of the file read (0..100).
 */
public class LineHeadInfo {
    public long location;
    public int index;
    public float percent;
    public int chapterIndex;
    public String chapterName;
    public String lineText;

    public LineHeadInfo(long location, int index, float percent, String lineText) {
        this.location = location;
        this.index = index;
        this.percent = percent;
        this.lineText = lineText;
    }
}

package com.baidu.shucheng.reader.search;

/**
 * One hit of an in-book search: the text around it, where the keyword stands in that text, and
 * where it is in the book (the paragraph's byte offset, the character in it, the share read).
 */
public class SearchResult {
    private final String keyword;
    private final String text;
    private final int keywordOffset;
    private final String chapterName;
    private final long location;
    private final int index;
    private final float percent;

    public SearchResult(String keyword, String text, int keywordOffset, String chapterName, long location, int index,
            float percent) {
        this.keyword = keyword;
        this.text = text;
        this.keywordOffset = keywordOffset;
        this.chapterName = chapterName;
        this.location = location;
        this.index = index;
        this.percent = percent;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getText() {
        return text;
    }

    /** Where the keyword starts in getText(). */
    public int getKeywordOffset() {
        return keywordOffset;
    }

    /** The keyword's place in the text is known (getKeywordOffset), so it needs no lookup. */
    public boolean needsKeywordLookup() {
        return false;
    }

    public String getChapterName() {
        return chapterName;
    }

    /** Byte offset of the hit's paragraph in the file. */
    public long getLocation() {
        return location;
    }

    /** The hit's character in its paragraph. */
    public int getIndex() {
        return index;
    }

    public float getPercent() {
        return percent;
    }
}

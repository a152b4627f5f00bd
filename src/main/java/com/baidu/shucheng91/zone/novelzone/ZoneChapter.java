package com.baidu.shucheng91.zone.novelzone;

/**
 * One chapter of an online book's catalogue: its id, name and 0-based place in the book.
 */
public class ZoneChapter {

    private final String chapterId;
    private final String chapterName;
    private final int chapterIndex;

    public ZoneChapter(String chapterId, String chapterName, int chapterIndex) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}

package com.baidu.shucheng91.bookread.epub;

/**
 * One chapter of an EPUB book: a section of its spine (the file inside the book, its title from
 * the table of contents) and its place in the reading order.
 */
public class EpubChapter {
    private final int index;
    private final EpubSection section;
    private String chapterId;

    public EpubChapter(int index, EpubSection section) {
        this.index = index;
        this.section = section;
        this.chapterId = String.valueOf(index);
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return section.getTitle();
    }

    /** The chapter's file inside the book (also where it is unpacked under the book's folder). */
    public String getFileName() {
        return section.getRelativePath();
    }

    public String getHref() {
        return section.getRelativePath();
    }

    /** Where the chapter's text starts in its file: each chapter has a file of its own. */
    public int getOffset() {
        return 0;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /** = getChapterId. */
    public String getId() {
        return chapterId;
    }
}

package com.baidu.shucheng91.bookread.epub;

/**
 * One section of an EPUB book's reading order: its file (path inside the book) and title.
 */
public class EpubSection {
    private final String relativePath;
    private final String title;

    public EpubSection(String relativePath, String title) {
        this.relativePath = relativePath;
        this.title = title;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getTitle() {
        return title;
    }
}

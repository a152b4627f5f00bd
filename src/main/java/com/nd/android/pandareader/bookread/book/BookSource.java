package com.nd.android.pandareader.bookread.book;

/** The site a book's chapters come from (CommonBookChapterActivity keeps "default"); its id is saved with the screen. */
public class BookSource {

    private final String name;

    public BookSource(String name) {
        this.name = name;
    }

    /** The site's id: the default site is 0. */
    public int getSiteId() {
        return "default".equals(name) ? 0 : name.hashCode();
    }
}

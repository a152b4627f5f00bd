package com.baidu.shucheng91.browser.iconifiedText;

/** A row of a contents list: a chapter's name (and file, when it has one) at its place on the page. */
public class ChapterInfo extends FileEntry {

    public ChapterInfo(String name, String path) {
        super(null, name, path);
    }

    public ChapterInfo(String name, String path, int position) {
        this(name, path);
        setPosition(position);
    }
}

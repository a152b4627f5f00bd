package com.baidu.pandareader.engine.bean;

/** A bookmark of an online magazine page (BookMarkData as the magazine reader fills it). */
public class BookmarkRecord extends BookMarkData {

    public void setOffset(long offset) {
        setOffset((int) offset);
    }
}

package com.baidu.pandareader.engine.layout.note;

import com.baidu.pandareader.engine.bean.BookMark;

/**
 * A note on the page that the reader's note pop-ups act on: the marked text with its note, and
 * whether the signed-in reader wrote it.
 */
public class NoteItem {
    public BookMark bookMark;
    public boolean isMine;

    public NoteItem(BookMark bookMark, boolean isMine) {
        this.bookMark = bookMark;
        this.isMine = isMine;
    }
}

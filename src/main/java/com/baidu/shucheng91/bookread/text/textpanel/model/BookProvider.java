package com.baidu.shucheng91.bookread.text.textpanel.model;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/** What the reader asks of the book being read: its current chapter (online books) and that chapter's id. */
public interface BookProvider {
    ZoneChapter getCurrentChapter();

    String getChapterId();
}

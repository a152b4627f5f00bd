package com.baidu.shucheng91.bookread.cartoon.ui.chapter;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.ArrayList;
import java.util.List;

/** The chapters of a comic picked for download (after their purchase), in reading order. */
public class CartoonChapterInfo {

    private final List<ZoneChapter> chapters = new ArrayList<>();

    public CartoonChapterInfo(List<ZoneChapter> chapters) {
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
    }

    public List<ZoneChapter> getChapters() {
        return chapters;
    }
}

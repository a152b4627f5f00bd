package com.baidu.shucheng91.bookread.cartoon.ui.chapter;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The chapters of a comic picked for download (after their purchase), in reading order. */
public class CartoonChapterInfo {

    private final List<ZoneChapter> chapters = new ArrayList<>();

    public CartoonChapterInfo(List<ZoneChapter> chapters) {
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
    }

    /** The chapters of the book whose download links a purchase answered (chapter id to its pages' link). */
    public CartoonChapterInfo(String bookId, Map<String, String> chapterUrls) {
        if (chapterUrls != null) {
            TreeMap<String, String> ordered = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            ordered.putAll(chapterUrls);
            for (Map.Entry<String, String> entry : ordered.entrySet()) {
                ZoneChapter chapter = new ZoneChapter(entry.getKey(), null, chapters.size());
                chapter.setBookId(bookId);
                chapter.setChapterUrl(entry.getValue());
                chapters.add(chapter);
            }
        }
    }

    public List<ZoneChapter> getChapters() {
        return chapters;
    }
}

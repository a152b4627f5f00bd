package com.baidu.shucheng91.bookread.umd;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.content.BookContentsActivity;

import base.reader.engine.core.format.umd.UmdHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * The UMD book's catalogue screen. It keeps the open book's header: chapter offsets (in the text
 * the reader reads) and titles, lists the titles, and a tap hands the reader the book at that
 * chapter's offset.
 */
public class UMDContents extends BookContentsActivity {
    public static int[] chapterOffsets;
    public static String[] chapterTitles;

    @Override
    protected void loadContent() {
        super.loadContent();
        long location = getIntent().getLongExtra("read_location", 0);
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; chapterOffsets != null && chapterTitles != null
                && i < Math.min(chapterOffsets.length, chapterTitles.length); i++) {
            if (chapterOffsets[i] <= location) {
                selected = i;
            }
            names.add(chapterTitles[i]);
        }
        showChapters(names, selected);
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // the reader holds a UMD book as one text (its chapter 0): the chapter is a place in it
        openChapter(path, 0, chapterOffsets[index]);
    }

    public static void setHeader(UmdHeader header) {
        chapterOffsets = header == null ? null : header.chapterOffsets;
        chapterTitles = header == null ? null : header.chapterTitles;
    }

    /**
     * The offset of the chapter before (neighbor 1) or after (2) the one that holds offset; -1
     * without chapters or when there is none on that side.
     */
    public static int findChapterOffset(int offset, int neighbor) {
        if (chapterOffsets == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < chapterOffsets.length && chapterOffsets[i] <= offset; i++) {
            index = i;
        }
        if (index == -1) {
            return -1;
        }
        if (neighbor == 1) {
            return index > 0 ? chapterOffsets[index - 1] : -1;
        }
        if (neighbor == 2) {
            return index < chapterOffsets.length - 1 ? chapterOffsets[index + 1] : -1;
        }
        return -1;
    }

    /** The title of the chapter that holds offset; null without chapters. */
    public static String getChapterName(int offset) {
        if (chapterOffsets == null || chapterTitles == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < chapterOffsets.length && chapterOffsets[i] <= offset; i++) {
            index = i;
        }
        return index >= 0 && index < chapterTitles.length ? chapterTitles[index] : null;
    }
}

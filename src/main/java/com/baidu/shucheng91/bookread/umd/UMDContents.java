package com.baidu.shucheng91.bookread.umd;

import com.baidu.shucheng91.BaseActivity;

import base.reader.engine.core.format.umd.UmdHeader;

/**
 * The UMD book's catalogue screen. It keeps the open book's header: chapter offsets (in the text
 * the reader reads) and titles. (The list itself is the reader part's to add.)
 */
public class UMDContents extends BaseActivity {
    public static int[] chapterOffsets;
    public static String[] chapterTitles;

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

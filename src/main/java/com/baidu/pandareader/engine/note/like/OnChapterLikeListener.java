/*
 * Hears like and comment taps on a chapter's end block.
 */
package com.baidu.pandareader.engine.note.like;

import com.baidu.pandareader.engine.layout.page.PageData;
import com.baidu.pandareader.engine.note.BookNoteChapterLike;

/**
 * Taps on a chapter end's like block.
 */
public interface OnChapterLikeListener {
    void onLikeClick(BookNoteChapterLike chapterLike);

    /**
     * The comment tap also carries the page it came from.
     */
    void onCommentClick(PageData page, BookNoteChapterLike chapterLike);
}

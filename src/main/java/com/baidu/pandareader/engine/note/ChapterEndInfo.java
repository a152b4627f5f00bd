package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.render.page.PageView;

/**
 * The block at a chapter's end (likes and comments of the chapter).
 */
public class ChapterEndInfo {

    public interface OnActionListener {
        void onLikeClick(ChapterEndInfo info);

        void onCommentClick(PageView pageView, ChapterEndInfo info);
    }
}

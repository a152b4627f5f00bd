package com.baidu.shucheng91.bookread.epub;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;

/** The page engine's content of an EPUB book: its chapters are the book's sections. */
public class EpubContentInfo extends ContentInfo {

    public EpubContentInfo(Context context) {
        super(context);
    }

    private String path() {
        return TextUtils.isEmpty(getOriginalPath()) ? getBookPath() : getOriginalPath();
    }

    @Override
    public int getChapterCount() {
        String path = path();
        return TextUtils.isEmpty(path) ? 0 : EpubBookManager.open(path).getSectionCount();
    }

    /** Progress by chapter on a 0..10000 scale (the chapter's start). */
    @Override
    public int getProgressValue() {
        int count = getChapterCount();
        return count <= 0 ? 0 : Math.round(getChapterIndex() * 10000f / count);
    }
}

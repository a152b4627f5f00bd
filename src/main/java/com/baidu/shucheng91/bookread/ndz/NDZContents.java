package com.baidu.shucheng91.bookread.ndz;

import com.baidu.shucheng91.common.content.BookContentsActivity;

import java.util.ArrayList;

/**
 * The NDZ book's catalogue screen: the chapters the reader hands over ("chaptersList"); a tap
 * hands the reader the book at that chapter. release() drops the open book's selection.
 */
public class NDZContents extends BookContentsActivity {
    @Override
    protected void loadContent() {
        super.loadContent();
        ArrayList<String> names = getIntent().getStringArrayListExtra("chaptersList");
        showChapters(names == null ? new ArrayList<>() : names, getIntent().getIntExtra("chapterIndex", 0));
    }

    public static void release() {
        NdzFiles.select(null, null);
    }
}

package com.baidu.shucheng91.bookread.epub;

import com.baidu.shucheng91.common.content.BookContentsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An EPUB book's contents (the reader's catalogue for .epub, extra "absolutePath"): its chapters'
 * titles; a tap hands the reader that chapter.
 */
public class EpubInfoActivity extends BookContentsActivity {
    @Override
    protected void loadContent() {
        super.loadContent();
        EpubBook book = EpubBook.open(path);
        List<String> names = new ArrayList<>();
        int count = book == null ? 0 : book.getChapterCount();
        for (int i = 0; i < count; i++) {
            names.add(book.getChapter(i).getTitle());
        }
        showChapters(names, getIntent().getIntExtra("chapterIndex", 0));
    }
}

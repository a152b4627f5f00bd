package com.baidu.shucheng91.bookread.epub;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.content.ContentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An EPUB book's contents (the reader's catalogue for .epub, extra "absolutePath"): its chapters'
 * titles; a tap hands the reader that chapter.
 */
public class EpubInfoActivity extends ContentActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("absolutePath");
        loadContent();
    }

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

    @Override
    protected Pair<String, String> getTitlePair() {
        return path == null ? null : new Pair<>(path, new File(path).getName());
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        openChapter(path, index, -1);
    }

    @Override
    protected void onTitleBack() {
        finish();
    }
}

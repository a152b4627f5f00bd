package com.baidu.shucheng91.common.content;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * The reader's contents screen over one book file: the file's path comes in the extra getPathExtra()
 * names, its file name is the title, a tap hands the reader the book at that chapter and the title
 * bar's back closes. Subclasses list the chapters in loadContent.
 */
public abstract class BookContentsActivity extends ContentActivity {
    protected String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(getPathExtra());
        loadContent();
    }

    /** The extra holding the book file's path. */
    protected String getPathExtra() {
        return "absolutePath";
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

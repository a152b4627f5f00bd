package com.baidu.shucheng91.bookread.chm;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.bookread.chm.catalog.ChmCatalogFactory;
import com.baidu.shucheng91.bookread.chm.catalog.model.ChmCatalog;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A CHM book's contents (the reader's catalogue for .chm, extra "absolutePath"): the entries of
 * its table of contents; a tap hands the reader that entry's chapter.
 */
public class CHMIndex2Activity extends ContentActivity {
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
        ChmCatalog catalog = ChmCatalogFactory.createCatalog(ChmParser.open(path));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < catalog.getCount(); i++) {
            names.add(catalog.getIndex(i).getName());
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

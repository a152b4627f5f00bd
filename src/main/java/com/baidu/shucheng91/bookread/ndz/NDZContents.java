package com.baidu.shucheng91.bookread.ndz;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.content.ContentActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The NDZ book's catalogue screen: the chapters the reader hands over ("chaptersList"); a tap
 * hands the reader the book at that chapter. release() drops the open book's selection.
 */
public class NDZContents extends ContentActivity {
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
        ArrayList<String> names = getIntent().getStringArrayListExtra("chaptersList");
        showChapters(names == null ? new ArrayList<>() : names, getIntent().getIntExtra("chapterIndex", 0));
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

    public static void release() {
        NdzFiles.select(null, null);
    }
}

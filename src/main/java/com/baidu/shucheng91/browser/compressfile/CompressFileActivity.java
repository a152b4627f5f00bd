package com.baidu.shucheng91.browser.compressfile;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.content.ContentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An archive book's contents (the reader's catalogue for .zip/.rar, extra "compressfilepath"):
 * its file entries in archive order, each a chapter of the book; a tap hands the reader that one.
 */
public class CompressFileActivity extends ContentActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("compressfilepath");
        loadContent();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        List<String> names = new ArrayList<>();
        CompressFile archive = CompressFileFactory.open(path);
        if (archive != null) {
            for (String entry : archive.getFilePathList()) {
                names.add(entry.substring(entry.lastIndexOf('/') + 1));
            }
            try {
                archive.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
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

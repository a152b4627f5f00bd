package com.baidu.shucheng91.bookread.text.readfile;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.bookread.text.SmartSplitChapter;
import com.baidu.shucheng91.common.content.BookContentsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A text book's chapters (the reader's catalogue for .txt, extras "absolutePath" and "code": 1 for
 * UTF-8, else GBK): the chapter title lines the smart split found, or finds now; a tap hands the
 * reader the book at that line.
 */
public class ChapterIdentify extends BookContentsActivity {
    private final List<Long> offsets = new ArrayList<>();

    @Override
    protected void loadContent() {
        super.loadContent();
        long location = getIntent().getLongExtra("read_location", 0);
        List<String> names = new ArrayList<>();
        int selected = 0;
        offsets.clear();
        for (String entry : SmartSplitChapter.findChapters(path, getIntent().getIntExtra("code", 0))) {
            int tab = entry.indexOf('\t');
            if (tab <= 0) {
                continue;
            }
            long offset = Long.parseLong(entry.substring(0, tab));
            if (offset <= location) {
                selected = names.size();
            }
            offsets.add(offset);
            names.add(entry.substring(tab + 1));
        }
        showChapters(names, selected);
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        openChapter(path, 0, offsets.get(index));
    }
}

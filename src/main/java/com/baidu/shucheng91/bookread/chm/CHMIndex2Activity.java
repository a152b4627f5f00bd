package com.baidu.shucheng91.bookread.chm;

import com.baidu.shucheng91.bookread.chm.catalog.ChmCatalogFactory;
import com.baidu.shucheng91.bookread.chm.catalog.model.ChmCatalog;
import com.baidu.shucheng91.common.content.BookContentsActivity;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A CHM book's contents (the reader's catalogue for .chm, extra "absolutePath"): the entries of
 * its table of contents; a tap hands the reader that entry's chapter.
 */
public class CHMIndex2Activity extends BookContentsActivity {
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
}

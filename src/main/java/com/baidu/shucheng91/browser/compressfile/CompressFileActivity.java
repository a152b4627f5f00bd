package com.baidu.shucheng91.browser.compressfile;

import com.baidu.shucheng91.common.content.BookContentsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An archive book's contents (the reader's catalogue for .zip/.rar, extra "compressfilepath"):
 * its file entries in archive order, each a chapter of the book; a tap hands the reader that one.
 */
public class CompressFileActivity extends BookContentsActivity {
    @Override
    protected String getPathExtra() {
        return "compressfilepath";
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
}

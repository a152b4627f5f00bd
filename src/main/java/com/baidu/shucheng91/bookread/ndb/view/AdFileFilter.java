package com.baidu.shucheng91.bookread.ndb.view;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * The magazine ad pages among the unpacked ad files: .htm/.html files.
 */
class AdFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && (name.endsWith(".htm") || name.endsWith(".html"));
    }
}

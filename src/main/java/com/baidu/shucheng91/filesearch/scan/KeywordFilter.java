package com.baidu.shucheng91.filesearch.scan;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the files whose name holds the keyword (case ignored); folders as includeDirectories
 * says, so that a search can go down into them.
 */
public class KeywordFilter implements FileFilter {

    private final String keyword;
    private boolean includeDirectories;

    public KeywordFilter(String keyword, boolean includeDirectories) {
        this.keyword = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        this.includeDirectories = includeDirectories;
    }

    public void setIncludeDirectories(boolean includeDirectories) {
        this.includeDirectories = includeDirectories;
    }

    @Override
    public boolean accept(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return includeDirectories;
        }
        return file.getName().toLowerCase(Locale.getDefault()).contains(keyword);
    }
}

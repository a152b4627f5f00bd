/*
 * Accepts a file for a file browser listing when it exists and its absolute path contains none of
 * the excluded directory strings from the app resources. Directories pass or fail as a group
 * through the includeDirectories flag, and plain files pass only when their name ends with one of
 * the given suffixes, compared case-insensitively.
 */
package com.baidu.shucheng.ui.filebrowser;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class FileBrowseFilter implements FileFilter {
    /**
     * Name endings to match, such as extensions; null or empty means no plain file is accepted.
     */
    private String[] suffixes;
    private boolean includeDirectories = true;
    /**
     * Loaded once per instance from a string-array resource; each entry is matched as a substring
     * anywhere in the absolute path, not only as a prefix.
     */
    private String[] excludedPaths;

    public FileBrowseFilter(String[] suffixes) {
        this.suffixes = suffixes;
        excludedPaths = ApplicationInit.baseContext.getResources().getStringArray(R.array.filter_excluded_dir);
    }

    public FileBrowseFilter(String[] suffixes, boolean includeDirectories) {
        this(suffixes);
        this.includeDirectories = includeDirectories;
    }

    @Override
    public boolean accept(File pathname) {
        boolean accept = false;
        if (pathname == null || !pathname.exists()) {
            return accept;
        }
        //filter excluded path
        for (int i = 0; i < excludedPaths.length; i++) {
            if (pathname.getAbsolutePath().contains(excludedPaths[i])) {
                return false;
            }
        }
        if (pathname.isDirectory()) {
            accept = this.includeDirectories;
        } else {
            // Both the name and each suffix are lowered with the same locale, so suffix ".TXT"
            // matches "Book.txt" because ".txt" ends "book.txt".
            String fileName = pathname.getName().toLowerCase(Locale.getDefault());
            if (this.suffixes != null && this.suffixes.length > 0) {
                for (int i = 0; i < this.suffixes.length; i++) {
                    if (fileName.endsWith(this.suffixes[i].toLowerCase(Locale.getDefault()))) {
                        return true;
                    }
                }
            }
        }
        return accept;
    }

    public void setIncludeDirectories(boolean includeDirectories) {
        this.includeDirectories = includeDirectories;
    }
}

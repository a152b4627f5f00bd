/*
 * When the scheme storage is listed, only folders that hold a regular scheme.ini file pass; plain
 * files and other folders are skipped.
 */
package com.nd.android.pandareader.setting;

import java.io.File;
import java.io.FileFilter;

/** A scheme is a folder holding its scheme.ini. */
class SchemeFileFilter implements FileFilter {

    private final SettingTheme theme;

    SchemeFileFilter(SettingTheme theme) {
        this.theme = theme;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && new File(file, "scheme.ini").isFile();
    }
}

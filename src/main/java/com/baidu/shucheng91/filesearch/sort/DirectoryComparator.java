/*
 * Puts entries in order by a single comparison of their names, so names differing only in case
 * tie.
 */
package com.baidu.shucheng91.filesearch.sort;

import com.baidu.shucheng91.browser.iconifiedText.FileEntry;

import java.util.Comparator;

/** Folders by name, case ignored. */
public class DirectoryComparator implements Comparator<FileEntry> {

    @Override
    public int compare(FileEntry a, FileEntry b) {
        // Both names must be non-null.
        return a.getName().compareToIgnoreCase(b.getName());
    }
}

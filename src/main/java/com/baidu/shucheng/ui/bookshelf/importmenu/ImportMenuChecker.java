package com.baidu.shucheng.ui.bookshelf.importmenu;

/** Files on the shelf that must be imported (unpacked) before they read: zip and rar archives. */
public class ImportMenuChecker {

    public static boolean isImportable(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".zip") || lower.endsWith(".rar");
    }
}

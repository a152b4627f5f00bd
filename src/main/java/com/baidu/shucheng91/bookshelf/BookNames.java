package com.baidu.shucheng91.bookshelf;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.util.file.PathUtils;

import java.io.File;
import java.util.List;

/** Names and moves of the shelf's files. */
public class BookNames {

    /**
     * A store that keeps book paths (bookmarks, notes, reading history...): told when a book file
     * moves, so that it keeps pointing at the file.
     */
    public interface PathEditable {
        void onPathChanged(String oldPath, String newPath);
    }

    /** The folder the app keeps its shelf data in. */
    public static String getBaseDir() {
        return BookshelfConfig.BASE_DIR;
    }

    /** The name shown for a file: its name without folder and type. */
    public static String getDisplayName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && !new File(path).isDirectory() ? name.substring(0, dot) : name;
    }

    /** The name shown for a book file (its name without folder and type). */
    public static String getBookName(File file) {
        return file == null ? null : getDisplayName(file.getAbsolutePath());
    }

    public static String getBookName(String path) {
        return getDisplayName(path);
    }

    /** Where the cover chosen for the book at path is kept. */
    public static String getCachePath(String path) {
        return getBaseDir() + File.separator + ".covers" + File.separator
                + Integer.toHexString(new File(path).getAbsolutePath().hashCode()) + ".png";
    }

    /** The book's own cover file (the one chosen for it). */
    public static String getCoverPath(String path) {
        return getCachePath(path);
    }

    /**
     * Moves from to to; on success the shelf's records and the given stores follow the file.
     * Returns whether the file moved.
     */
    public static boolean moveFile(File from, File to, List<?> editables) {
        String oldPath = from.getAbsolutePath();
        String newPath = to.getAbsolutePath();
        if (!PathUtils.moveFile(oldPath, newPath)) {
            return false;
        }
        BookShelfDao.update(oldPath, newPath);
        if (editables != null) {
            for (Object editable : editables) {
                if (editable instanceof PathEditable) {
                    ((PathEditable) editable).onPathChanged(oldPath, newPath);
                }
            }
        }
        return true;
    }

    /** A handled file leaves the shelf's selection. */
    public static void onFileMoved(File file) {
        BookshelfManager.getInstance().getSelectedFiles().remove(file);
    }
}

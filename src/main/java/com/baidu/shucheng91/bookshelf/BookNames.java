package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.util.file.PathUtils;

import java.io.File;
import java.util.List;

/** Names and moves of the shelf's files. */
public class BookNames {

    /** What rename answers when the file was renamed (else RENAME_FAILED). */
    public static final int RENAME_SUCCESS = 0;
    public static final int RENAME_FAILED = 1;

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

    /** Renames the file to target; its records and the given stores follow it. */
    public static int rename(File file, String target, List<?> editables) {
        return moveFile(file, new File(target), editables) ? RENAME_SUCCESS : RENAME_FAILED;
    }

    /** The question asked before deleting the file or folder. */
    public static String getDeleteMessage(File file, Context context) {
        return context.getString(file.isDirectory() ? R.string.folder_delete_message : R.string.file_delete_message,
                file.getName());
    }

    /**
     * Deletes a file or an empty folder and its shelf record; whether it is gone. The context and
     * book id may be null (a local file); the stores keep no record of deleted paths yet.
     */
    public static boolean deleteFile(Context context, String bookId, File file, BookMarkDao bookMarks,
            CacheLoader cache) {
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        BookShelfDao.removeRecord(file.getAbsolutePath());
        return true;
    }

    /** Puts a home-screen shortcut that opens the book in the reader. */
    public static void createShortcut(Context context, File file) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getBookName(file));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ReaderLauncher.createIntent(context, file.getAbsolutePath()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    /** The file browser's "add to home screen": a shortcut to the book. */
    public static void handleFile(Context context, File file) {
        createShortcut(context, file);
    }
}

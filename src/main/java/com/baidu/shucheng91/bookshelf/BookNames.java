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
    /**
     * Drops the stored shelf record of the book file (the shelf's sort and folder are the callers';
     * the record is found by the file's path).
     */
    public static void removeFromShelf(String bookId, String name, File file, int sort, File folder) {
        if (file != null) {
            BookShelfDao.removeRecord(file.getAbsolutePath());
        }
    }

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

    /** A title "folder/part" names its folder: the text before the first "/". */
    public static String getFolderName(String title) {
        if (title == null) {
            return null;
        }
        int slash = title.indexOf('/');
        return slash > 0 ? title.substring(0, slash) : title;
    }

    /** Shows the name of the file (a folder's name as it is, a book's without its type). */
    public static void applyName(String path, android.widget.TextView view, boolean isFolder) {
        view.setText(isFolder ? new File(path).getName() : getDisplayName(path));
    }

    /** The name shown for a book file (its name without folder and type). */
    public static String getBookName(File file) {
        return file == null ? null : getDisplayName(file.getAbsolutePath());
    }

    public static String getBookName(String path) {
        return getDisplayName(path);
    }

    /** The last part of a path (a cloud folder's name). */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** Where the cover chosen for the book at path is kept. */
    /** The offset in a stored place ("chapter:offset" or the offset alone); "0" when none is stored. */
    public static String parseChapterOffset(String location) {
        if (location == null || location.isEmpty()) {
            return "0";
        }
        return location.substring(location.lastIndexOf(':') + 1);
    }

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

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;

    /** Renames the book (a move in its folder); the records and stores follow. */
    public static int renameBook(File from, String newPath, List<?> editables) {
        return moveFile(from, new File(newPath), editables) ? RESULT_SUCCESS : RESULT_FAILED;
    }

    /** Puts a file from elsewhere on the device on the shelf and tells a showing shelf. */
    public static void importFile(android.app.Activity activity, File file) {
        BookshelfUtil.addFileToShelf(file.getAbsolutePath());
        android.os.Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(101);
        }
    }

    /** The kept read place as shown: a number is a percentage, other text stays as it is. */
    public static String formatLastRead(String lastRead) {
        if (lastRead == null) {
            return "";
        }
        String text = lastRead.trim();
        return text.matches("\\d+(\\.\\d+)?") ? text + "%" : text;
    }

    /** An EPUB's kept read place: the same form as formatLastRead. */
    public static String formatEpubProgress(String lastRead) {
        return formatLastRead(lastRead);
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

package com.baidu.shucheng91.bookshelf;

import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.bookshelf.db.ShelfRecord;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.favorite.FavoriteItem;
import com.baidu.shucheng.util.ReadStateStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's saved order and records (kept by BookShelfDao), and the state of the first import
 * of the books folder (kept in the app's settings): 0 none, 1 done, 2 running; a started import
 * records its scan mode until it is cleared.
 */
public class BookshelfUtil {
    private static final String KEY_INITIALIZED = "shelf_initialized";
    private static final String KEY_IMPORT_STATE = "shelf_import_state";
    private static final String KEY_IMPORT_MODE = "shelf_import_mode";

    public static FileFilter getBookFilter() {
        return BookShelfDao.getBookFileFilter();
    }

    // ---- order ----

    public static void saveOrder(List<File> files) {
        BookShelfDao.saveOrder(files);
    }

    public static List<String> getSavedOrder() {
        return BookShelfDao.getOrderedPaths();
    }

    public static boolean isOrderEmpty() {
        return getSavedOrder().isEmpty();
    }

    /** Drops the records of paths whose files are gone. */
    public static void removeFromOrder(List<String> paths) {
        for (String path : paths) {
            BookShelfDao.removeRecord(path);
        }
    }

    /** The saved order of what lies directly in folder. */
    public static List<String> getFolderOrder(String folder) {
        List<String> paths = new ArrayList<>();
        for (String path : getSavedOrder()) {
            if (new File(folder).equals(new File(path).getParentFile())) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The place a newly found file takes: after everything ordered. */
    public static int getShelfIndex() {
        return BookShelfDao.getMaxOrder() + 1;
    }

    // ---- records ----

    public static ShelfRecord createRecord(String path, long time) {
        return new ShelfRecord(path, time);
    }

    public static void saveRecords(List<ShelfRecord> records) {
        for (ShelfRecord record : records) {
            BookShelfDao.addRecord(record.getPath(), record.getAddTime(), record.getShelfIndex());
        }
    }

    /** The paths among paths that have a record. */
    public static List<String> findRecorded(List<String> paths) {
        List<String> recorded = new ArrayList<>();
        for (String path : paths) {
            if (BookShelfDao.queryBookPath(path) != null) {
                recorded.add(path);
            }
        }
        return recorded;
    }

    public static boolean isOnShelf(String path) {
        return BookShelfDao.isInShelf(path);
    }

    public static boolean isInBookshelf(String bookId) {
        return BookShelfDao.isInShelf(bookId);
    }

    public static void removeRecord(String path) {
        BookShelfDao.removeRecord(path);
    }

    public static void addFileToShelf(String path) {
        BookShelfDao.addBook(path);
    }

    public static void addDirectoryToShelf(File dir, FileFilter filter) {
        BookShelfDao.addBooks(dir, filter);
    }

    /** The book file to open for a recorded path (the path itself). */
    public static String toBook(String path) {
        return path;
    }

    // ---- first import ----

    public static boolean isInitialized() {
        return ReadStateStore.get(KEY_INITIALIZED, false);
    }

    public static void initialize() {
        ReadStateStore.put(KEY_INITIALIZED, true);
    }

    public static int getImportState() {
        return ReadStateStore.getInt(KEY_IMPORT_STATE, 0);
    }

    public static void setImportState(int state) {
        ReadStateStore.putInt(KEY_IMPORT_STATE, state);
    }

    /** Starts an import of the books folder with the given scan mode. */
    public static void startImport(int mode) {
        ReadStateStore.putInt(KEY_IMPORT_MODE, mode);
        setImportState(2);
    }

    /** An import was started and never finished (the app stopped while it ran). */
    public static boolean needsReimport() {
        return getImportState() == 2 && ReadStateStore.getInt(KEY_IMPORT_MODE, 0) != 0;
    }

    public static void clearImportState() {
        ReadStateStore.putInt(KEY_IMPORT_MODE, 0);
        setImportState(0);
    }

    /** Hears the local favourites (on a worker thread). */
    public interface FavoriteBooksCallback {
        void onLoaded(List<FavoriteItem> list);
    }

    /** The local favourites: the shelf's books fetched under a book id, read off the main thread. */
    public static void loadFavoriteBooks(final FavoriteBooksCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<FavoriteItem> list = new ArrayList<>();
                for (BookFileRecord record : BookShelfDao.getAllFileRecords()) {
                    if (record.getBookId() != null && !record.getBookId().isEmpty()) {
                        list.add(new FavoriteItem(record.getPath(), record.getBookId(), BookShelfDao.getName(record.getPath())));
                    }
                }
                callback.onLoaded(list);
            }
        });
    }
}

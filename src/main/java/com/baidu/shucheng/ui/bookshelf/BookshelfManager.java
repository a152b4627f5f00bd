package com.baidu.shucheng.ui.bookshelf;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

/**
 * The shelf's shared state. Other screens reach the shelf through its handler, which is null
 * while no shelf is showing. Books fetched elsewhere are put on the shelf with
 * {@link #addBook(BookshelfItem)} (also written addItem/add).
 */
public class BookshelfManager {
    /** The message the shelf's handler gets when the records changed. */
    public static final int MSG_REFRESH = 1;

    private static BookshelfManager instance;
    private Handler handler;
    /** The files picked in the shelf's edit mode, in the order they were picked. */
    private final List<File> selectedFiles = new ArrayList<>();
    /** ShelfMode.NORMAL or ShelfMode.EDITING. */
    private int mode = ShelfMode.NORMAL;
    /** The files the shelf shows, in the order shown. */
    private List<File> shelfFiles = new ArrayList<>();
    private File currentFolder;

    public static synchronized BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getMode() {
        return mode;
    }

    /** Leaving edit mode drops the picked files. */
    public void setMode(int mode) {
        this.mode = mode;
        if (!ShelfMode.isEditing(mode)) {
            selectedFiles.clear();
        }
    }

    public int getState() {
        return getMode();
    }

    public List<File> getShelfFiles() {
        return shelfFiles;
    }

    public void setShelfFiles(List<File> files) {
        shelfFiles = files;
    }

    public List<File> getShelfData() {
        return shelfFiles;
    }

    /** The folder the shelf shows (the books folder, or a folder opened on it). */
    public File getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolder(File folder) {
        currentFolder = folder;
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /** The picked files a shelf tool (cover, move...) works on. */
    public List<File> getFiles() {
        return selectedFiles;
    }

    /** Picks the file, or drops it when it was picked. */
    public void selectFile(File file) {
        if (!selectedFiles.remove(file)) {
            selectedFiles.add(file);
        }
    }

    /** Told when deleteBook has removed the book. */
    public interface DeleteCallback {
        void onDeleted();

        default void onCancel() {
        }
    }

    /**
     * Deletes the book file (a folder with what lies in it) and its shelf records, drops it from
     * the picked files and tells the callback; a file that could not be deleted keeps its records.
     */
    public static void deleteBook(Context context, File file, DeleteCallback callback) {
        if (file.exists() && !deleteFile(file)) {
            return;
        }
        BookShelfDao.removeRecord(file.getAbsolutePath());
        getInstance().getSelectedFiles().remove(file);
        if (callback != null) {
            callback.onDeleted();
        }
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Records the book and tells a showing shelf to refresh. */
    public static void addBook(BookshelfItem item) {
        BookShelfDao.add(item);
        Handler handler = getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    public static void addItem(BookshelfItem item) {
        addBook(item);
    }

    public static void add(BookshelfItem item) {
        addBook(item);
    }

    public DownloadHelper getDownloadHelper() {
        return new DownloadHelper();
    }

    /** The shelf's view of the download center. */
    public static class DownloadHelper {

        /** Book id -> status text of the books the download center is fetching now. */
        public Map<String, String> getDownloadingMap() {
            Map<String, String> map = new HashMap<>();
            for (DownloadTask task : DownloadDatabase.getInstance(ApplicationInit.baseContext).getTasks(null)) {
                if (DownloadStatusUtils.isDownloading(task.getKey())) {
                    map.put(task.getKey(), task.getStatusText());
                }
            }
            return map;
        }
    }
}

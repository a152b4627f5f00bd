package com.baidu.shucheng.ui.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.ShelfEventHandler;
import com.baidu.shucheng91.browser.core.DownloadBookProvider;
import com.baidu.shucheng91.favorite.FavoriteChangeListener;
import com.baidu.shucheng91.favorite.FavoriteSyncListener;
import com.baidu.shucheng91.setting.ReaderSettings;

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
    private final FolderHelper folderHelper = new FolderHelper();
    private final BookSource bookSource = new BookSource();
    private final Object defaultObserver = new Object();
    /** What watches the shelf (the book source, the shelf's own observers). */
    private final List<Object> observers = new ArrayList<>();
    /** Reading progress (percent) by book path, read from the reading history. */
    private final HashMap<String, Integer> readProgressMap = new HashMap<>();
    /** Recorded paths of books that wait to leave the shelf. */
    private final Set<String> pendingRemovals = new HashSet<>();
    private ShelfEventHandler eventHandler;
    private DownloadBookProvider downloadProvider;
    private FavoriteChangeListener favoriteListener;
    private FavoriteSyncListener favoriteSyncListener;
    private Runnable onLoadedListener;
    private ShelfCallback callback;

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

    /** The shelf's reading progress shown per book is read again on its next showing. */
    public static void clearCache() {
        getInstance().getReadProgressMap().clear();
    }

    /** = getShelfFiles(). */
    public List<File> getItems() {
        return shelfFiles;
    }

    /** The shelf's sort (its mode). */
    public int getSort() {
        return getMode();
    }

    /** The folder the shelf shows (= getCurrentFolder()). */
    public File getFolderSite() {
        return currentFolder;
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

    /** Book id -> shelf path of the shelf's books that have a book id (read anew on each call). */
    public Map<String, String> getBookIds() {
        Map<String, String> ids = new HashMap<>();
        for (com.baidu.shucheng.ui.bookshelf.db.BookFileRecord record : BookShelfDao.getAllBooks()) {
            if (!TextUtils.isEmpty(record.getBookId())) {
                ids.put(record.getBookId(), record.getPath());
            }
        }
        return ids;
    }

    public BookCache getBookCache() {
        return new BookCache();
    }

    /** The comics whose chapters were downloaded (into download/cartoon/&lt;book id&gt;/). */
    public static class BookCache {

        /** Book id -> its download folder, for each comic with at least one downloaded chapter. */
        public Map<String, String> getEntries() {
            Map<String, String> map = new HashMap<>();
            File[] books = new File(com.nd.android.pandareaderlib.util.storage.StorageUtils.getRootPath("")
                    + "download" + File.separator + "cartoon").listFiles();
            if (books != null) {
                for (File book : books) {
                    String[] chapters = book.list();
                    if (book.isDirectory() && chapters != null && chapters.length > 0) {
                        map.put(book.getName(), book.getAbsolutePath());
                    }
                }
            }
            return map;
        }
    }

    public AudioRecords getAudioRecords() {
        return new AudioRecords();
    }

    /** The audio books whose episodes were downloaded (into download/&lt;book id&gt;/). */
    public static class AudioRecords {

        /** Book id -> its download folder, for each book with at least one downloaded episode. */
        public Map<String, String> getRecordMap() {
            Map<String, String> map = new HashMap<>();
            File[] books = new File(com.nd.android.pandareaderlib.util.storage.StorageUtils.getRootPath("")
                    + "download").listFiles();
            if (books != null) {
                for (File book : books) {
                    String[] episodes = book.list();
                    if (book.isDirectory() && !"cartoon".equals(book.getName()) && episodes != null
                            && episodes.length > 0) {
                        map.put(book.getName(), book.getAbsolutePath());
                    }
                }
            }
            return map;
        }
    }

    public FolderHelper getFolderHelper() {
        return folderHelper;
    }

    public BookSource getBookSource() {
        return bookSource;
    }

    public Object getDefaultObserver() {
        return defaultObserver;
    }

    public List<Object> getObservers() {
        return observers;
    }

    public HashMap<String, Integer> getReadProgressMap() {
        return readProgressMap;
    }

    public Set<String> getPendingRemovals() {
        return pendingRemovals;
    }

    public void setEventHandler(ShelfEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setDownloadProvider(DownloadBookProvider downloadProvider) {
        this.downloadProvider = downloadProvider;
    }

    public void setFavoriteListener(FavoriteChangeListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setFavoriteSyncListener(FavoriteSyncListener favoriteSyncListener) {
        this.favoriteSyncListener = favoriteSyncListener;
    }

    /** Books reached the shelf from elsewhere: runs the shelf's listener. */
    public void notifyLoaded() {
        if (onLoadedListener != null) {
            onLoadedListener.run();
        }
    }

    /** Run when books reached the shelf from elsewhere (the shelf reloads). */
    public void setOnLoadedListener(Runnable onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    public ShelfCallback getCallback() {
        return callback;
    }

    public void setCallback(ShelfCallback callback) {
        this.callback = callback;
    }

    /** The book carries the shelf's "new" tag (it came and was not opened yet). */
    public boolean hasTag(String path) {
        return BookShelfDao.isNew(path);
    }

    /** The book has a link of its own (an online book's page), shown as a link on its row. */
    public boolean isLinkTarget(File file) {
        return !TextUtils.isEmpty(BookShelfDao.getUrl(file.getAbsolutePath()));
    }

    /**
     * Opens what the shelf opens itself: its special folder, and an audio book's entry, which plays
     * the book from its first episode; false for a plain book or folder.
     */
    public static boolean tryOpen(Context context, File file) {
        if (getInstance().getFolderHelper().isSpecial(file)) {
            DownloadStatusUtils.openDownloadCenter(context);
            return true;
        }
        if (file != null && context instanceof Activity && BookShelfDao.getType(file.getAbsolutePath()) == 1) {
            String path = file.getAbsolutePath();
            BookReadLauncher.startRead((Activity) context, BookShelfDao.getBookId(path), BookShelfDao.getName(path),
                    false, false);
            return true;
        }
        return false;
    }

    /** The shelf's folders: the downloads folder is special (it opens the download center). */
    public static class FolderHelper {
        private final List<File> folders = new ArrayList<>();

        /** With the sort locked, folders keep their places. */
        public boolean isLocked(File file) {
            return file.isDirectory() && ReaderSettings.isLockSort();
        }

        /** The shelf's files changed: remembers its folders. */
        public void update(List<File> files) {
            folders.clear();
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file);
                }
            }
        }

        public List<File> getFolders() {
            return folders;
        }

        public boolean isSpecial(File file) {
            return file != null && file.isDirectory()
                    && new File(BookshelfConfig.RESERVED_DIR).getAbsolutePath().equals(file.getAbsolutePath());
        }

        public void applySpecial(View view) {
            view.setOnClickListener(v -> DownloadStatusUtils.openDownloadCenter(v.getContext()));
            view.setOnLongClickListener(null);
        }
    }

    /**
     * Where the shelf's books come from besides the books folder: recorded book files that lie
     * elsewhere on the device, and the recorded covers.
     */
    public static class BookSource {

        public List<File> getExtraFiles() {
            List<File> files = new ArrayList<>();
            for (String path : BookShelfDao.getBookPaths()) {
                File file = new File(path);
                if (file.isFile()) {
                    files.add(file);
                }
            }
            return files;
        }

        public Map<String, String> getCoverMap() {
            return BookShelfDao.getCoverMap();
        }
    }
}

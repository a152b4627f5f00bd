package com.baidu.shucheng91.favorite;

import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.util.file.PathUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The reader's store of book data kept by path (prices, cached chapters). The shelf hands one to
 * BookNames.moveFile when it moves books; the reader's part adds its members. A book's price and
 * EPUB buy info are kept as JSON files under cache/book/, by book id.
 */
public class CacheLoader {

    private static File cacheFile(String kind, String bookId) {
        return new File(StorageUtils.getAbsolutePath("cache/book/" + kind + "_" + bookId + ".json"));
    }

    private static <T> T load(String kind, String bookId, Class<T> type) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        File file = cacheFile(kind, bookId);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private static void store(String kind, String bookId, Object bean) {
        if (TextUtils.isEmpty(bookId) || bean == null) {
            return;
        }
        File file = cacheFile(kind, bookId);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the cache stays as it was
        }
    }

    /** Where the book was last read (kept by book id), or null. */
    public static HistoryData getHistory(String bookId) {
        return load("history", bookId == null ? null : bookId.replaceAll("[^A-Za-z0-9._-]", "_"), HistoryData.class);
    }

    /** The reading-history entry written last (the book read most recently), or null. */
    public HistoryData getLastReadHistory() {
        File[] files = cacheFile("history", "").getParentFile().listFiles(
                (dir, name) -> name.startsWith("history_") && name.endsWith(".json"));
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() > newest.lastModified()) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            return null;
        }
        String name = newest.getName();
        return load("history", name.substring("history_".length(), name.length() - ".json".length()), HistoryData.class);
    }

    /** Keeps the book's state (4: its chapters were counted on the shelf). */
    public void updateState(int state, String bookId) {
        store("state", bookId, state);
    }

    public static BookPriceBean getPriceBean(String bookId) {
        return load("price", bookId, BookPriceBean.class);
    }

    public static BookPriceBean getPrice(String bookId) {
        return getPriceBean(bookId);
    }

    public static void savePrice(String bookId, BookPriceBean bean) {
        store("price", bookId, bean);
    }

    /** = savePrice (the book's type tells nothing more). */
    public static void savePrice(String bookId, BookPriceBean bean, int bookType) {
        savePrice(bookId, bean);
    }

    /** = savePrice (whether the reader is a VIP tells nothing more). */
    public static void savePrice(String bookId, BookPriceBean bean, boolean vipUser) {
        savePrice(bookId, bean);
    }

    /** The book's price as the reader menu reads it (same as getPrice). */
    public static BookPriceBean getBookPrice(String bookId, boolean unused) {
        return getPrice(bookId);
    }

    /** The book's catalogue information (free and VIP periods); null when none was kept. */
    public static BookChapterCatalogBean getChapterCatalog(String bookId) {
        return load("catalog", bookId, BookChapterCatalogBean.class);
    }

    public static void saveChapterCatalog(String bookId, BookChapterCatalogBean bean) {
        store("catalog", bookId, bean);
    }

    /** The cached EPUB buy info of the signed-in user; null (not bought) when none was kept. */
    public static EpubBuyInfoBean getBuyInfo(String bookId) {
        return getEpubBuyInfo(bookId, null);
    }

    /** The book's buy info kept for that user (null: the signed-in one; kept per user). */
    public static EpubBuyInfoBean getEpubBuyInfo(String bookId, String userId) {
        return TextUtils.isEmpty(bookId) ? null
                : load("epubbuy", bookId + "_" + (userId != null ? userId : currentUserId()), EpubBuyInfoBean.class);
    }

    public static EpubBuyInfoBean getEpubBuyInfo(String bookId) {
        return getBuyInfo(bookId);
    }

    /** Keeps the book's buy info for the signed-in user. */
    public static void saveEpubBuyInfo(String bookId, EpubBuyInfoBean bean) {
        if (!TextUtils.isEmpty(bookId)) {
            store("epubbuy", bookId + "_" + currentUserId(), bean);
        }
    }

    /** The signed-in user's id, "" when nobody is signed in. */
    private static String currentUserId() {
        String userId = com.baidu.shucheng.ui.account.AccountManager.isLoggedIn()
                ? com.baidu.shucheng91.util.DisplayUtil.getUserId() : null;
        return userId != null ? userId : "";
    }

    /**
     * A book was copied (keepOld) or moved from oldPath to newAbsolutePath: the data kept by its
     * path (the cover chosen for it) follows it. newRelativePath is the new place inside the app
     * folder; oldAbsolutePath the old one in full.
     */
    public void updatePath(String oldPath, String newRelativePath, boolean keepOld, String oldAbsolutePath,
            String newAbsolutePath) {
        File cover = new File(BookNames.getCachePath(oldAbsolutePath));
        if (!cover.isFile()) {
            return;
        }
        String target = BookNames.getCachePath(newAbsolutePath);
        if (keepOld) {
            PathUtils.copyFile(cover.getAbsolutePath(), target);
        } else {
            PathUtils.moveFile(cover.getAbsolutePath(), target);
        }
    }

    private String key;
    private boolean opened;

    /** Opens the reading-history store for a save (setKey, save, close). */
    public void open() {
        opened = true;
    }

    /** The history entry's key (HistoryData.getKey: the book id or path). */
    public void setKey(String key) {
        this.key = key;
    }

    /** Writes the reading-history entry under the key set; only while open. */
    public void save(HistoryData history) {
        if (opened && key != null) {
            store("history", key.replaceAll("[^A-Za-z0-9._-]", "_"), history);
        }
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * The reading-history entries as rows of 22 columns, oldest read first: column 13 the read time
     * ("yyyy-MM-dd HH:mm:ss"), 21 the book's path, the others empty. Null while the store is not
     * open. (The flag is the callers'; it selects nothing here.)
     */
    public android.database.Cursor query(boolean flag) {
        if (!opened) {
            return null;
        }
        String[] columns = new String[22];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "c" + i;
        }
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
        File[] files = cacheFile("history", "").getParentFile().listFiles(
                (dir, name) -> name.startsWith("history_") && name.endsWith(".json"));
        java.util.List<HistoryData> entries = new java.util.ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                HistoryData history = load("history", name.substring("history_".length(), name.length() - ".json".length()), HistoryData.class);
                if (history != null) {
                    entries.add(history);
                }
            }
        }
        java.util.Collections.sort(entries, (a, b) -> Long.compare(a.getReadTime(), b.getReadTime()));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        for (HistoryData history : entries) {
            Object[] row = new Object[22];
            row[13] = format.format(new java.util.Date(history.getReadTime()));
            row[21] = history.getBookPath();
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * The book's reading-history entry as one row: column 0 its path, 8 the chapter name (empty cursor
     * without an entry; null while the store is not open). The type is the callers'.
     */
    public android.database.Cursor query(String bookId, int type) {
        if (!opened) {
            return null;
        }
        String[] columns = new String[9];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "c" + i;
        }
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
        HistoryData history = bookId == null ? null : load("history", bookId.replaceAll("[^A-Za-z0-9._-]", "_"), HistoryData.class);
        if (history != null) {
            Object[] row = new Object[9];
            row[0] = history.getBookPath();
            row[8] = history.getChapterName();
            cursor.addRow(row);
        }
        return cursor;
    }

    public void close() {
        opened = false;
        key = null;
    }

    /**
     * Fills the map with an entry per book that has notes (key: the book's name in the notes store,
     * size: its number of notes); true when the notes store was read.
     */
    public boolean load(java.util.HashMap<String, CacheEntry> entries) {
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        try {
            for (java.util.Map.Entry<String, Long> count : dao.countNotes().entrySet()) {
                entries.put(count.getKey(), new CacheEntry(count.getValue()));
            }
            return true;
        } finally {
            dao.close();
        }
    }

    /** Deletes the reader's note with that id (NoteMarkDao). */
    public void deleteNote(int id) {
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        try {
            dao.deleteNote(id);
        } finally {
            dao.close();
        }
    }

    /** = FavoriteHelper.isInBookshelf. */
    public static boolean isInShelf(String bookId) {
        return FavoriteHelper.isInBookshelf(bookId);
    }

    /** Chapters of the book are saved on the device (FavoriteHelper); the flag asks nothing more. */
    public static boolean hasCache(String bookId, boolean checkFiles) {
        return FavoriteHelper.hasChapterFiles(bookId);
    }

    /** = savePrice (the source tells nothing more). */
    public static void saveBookPrice(String bookId, BookPriceBean bean, String source) {
        savePrice(bookId, bean);
    }

    private static final java.util.Map<String, Integer> bindStates = new java.util.HashMap<>();

    /** Sets the book's device-bind state (0: not checked yet). */
    public static synchronized void resetBindState(String bookId, int state) {
        bindStates.put(bookId, state);
    }

    public static synchronized int getBindState(String bookId) {
        Integer state = bindStates.get(bookId);
        return state == null ? 0 : state;
    }
}

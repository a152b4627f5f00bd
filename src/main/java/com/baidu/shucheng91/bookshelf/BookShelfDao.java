package com.baidu.shucheng91.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.bookshelf.db.BookInfoRecord;
import com.baidu.shucheng91.ApplicationInit;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The shelf's records: one row per book file (path, book id, name, cover, source URL, cloud file
 * id, author, state, place in the saved order, whether its guide was shown). Paths are absolute.
 */
public class BookShelfDao {
    private static final String TABLE = "shelf_book";
    /** The file types the shelf shows. */
    private static final List<String> BOOK_TYPES = Arrays.asList(".txt", ".epub", ".ndb", ".ndl", ".ndz",
            ".umd", ".pdf", ".chm", ".zip", ".rar", ".htm", ".html");

    /** Folders (not hidden) and book files. */
    public static final FilenameFilter fileFilter = (dir, name) -> accept(new File(dir, name));

    private static Helper helper;
    private static Context helperContext;
    private static final BookShelfDao instance = new BookShelfDao();

    public static BookShelfDao getInstance() {
        return instance;
    }

    static boolean accept(File file) {
        if (file.getName().startsWith(".")) {
            return false;
        }
        if (file.isDirectory()) {
            // the app's own working folder (unpacked and downloading files) is no shelf folder
            return !file.getAbsoluteFile().equals(new File(StorageUtils.getPath("/temp/")).getAbsoluteFile());
        }
        return isBookFile(file.getName());
    }

    public static boolean isBookFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : BOOK_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    public static FileFilter getBookFileFilter() {
        return BookShelfDao::accept;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "bookshelf.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, book_id TEXT, name TEXT, cover TEXT,"
                    + " url TEXT, cloud_id TEXT, author TEXT, state INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0,"
                    + " guide_shown INTEGER DEFAULT 0, is_new INTEGER DEFAULT 0, auto_update INTEGER DEFAULT 0,"
                    + " online INTEGER DEFAULT 0, add_time INTEGER DEFAULT 0, type INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = ApplicationInit.baseContext;
        if (helper == null || helperContext != context) {
            helper = new Helper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    private static String queryString(String column, String where, String... args) {
        try (Cursor c = db().query(TABLE, new String[]{column}, where, args, null, null, null, "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static boolean exists(String where, String... args) {
        try (Cursor c = db().query(TABLE, new String[]{"path"}, where, args, null, null, null, "1")) {
            return c.moveToFirst();
        }
    }

    private static List<BookFileRecord> queryRecords(String where, String... args) {
        List<BookFileRecord> list = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[]{"path", "book_id", "cloud_id", "state"}, where, args,
                null, null, "sort_order, add_time")) {
            while (c.moveToNext()) {
                list.add(new BookFileRecord(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return list;
    }

    // ---- adding and removing ----

    /** Writes (or updates) the record of the item's book file. */
    public static void add(BookshelfItem item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("path", new File(item.getPath()).getAbsolutePath());
        values.put("book_id", item.getBookId());
        values.put("name", item.getBookName());
        values.put("cover", item.getCover());
        values.put("url", item.getUrl());
        values.put("online", item.isOnline() ? 1 : 0);
        values.put("type", item.isListen() ? 1 : 0);
        values.put("is_new", item.isNew() ? 1 : 0);
        values.put("auto_update", item.isAutoUpdate() ? 1 : 0);
        values.put("state", item.isHidden() ? 1 : 0);
        if (db().update(TABLE, values, "path = ?", new String[]{values.getAsString("path")}) == 0) {
            values.put("add_time", System.currentTimeMillis());
            db().insert(TABLE, null, values);
        }
    }

    /** Records the book file at path; a book already on the shelf keeps its record (id, name, cover ...). */
    public static void addBook(String path) {
        if (!exists("path = ?", new File(path).getAbsolutePath())) {
            add(new BookshelfItem.Builder(path).build());
        }
    }

    /** Records every book file under dir that the filter accepts. */
    public static void addBooks(File dir, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addBooks(file, filter);
            } else {
                addBook(file.getAbsolutePath());
            }
        }
    }

    /** Drops the record of path (a folder drops the records of what lies in it too). */
    public static void removeRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        db().delete(TABLE, "path = ? OR path LIKE ? ESCAPE '\\'", new String[]{path, likeUnder(path)});
    }

    private static String likeUnder(String path) {
        return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + File.separator + "%";
    }

    /**
     * Moves the record of path (and of what lies in it) to newPath; a null newPath drops the saved
     * place in the order.
     */
    public static void update(String path, String newPath) {
        ContentValues values = new ContentValues();
        if (newPath == null) {
            values.put("sort_order", 0);
            db().update(TABLE, values, "path = ?", new String[]{path});
            return;
        }
        values.put("path", newPath);
        db().update(TABLE, values, "path = ?", new String[]{path});
        db().execSQL("UPDATE " + TABLE + " SET path = ? || substr(path, ?) WHERE path LIKE ? ESCAPE '\\'",
                new Object[]{newPath, path.length() + 1, likeUnder(path)});
    }

    /** Drops the records of the given book ids and cloud file ids. */
    public static void removeBooks(List<String> bookIds, List<String> cloudIds) {
        for (String id : bookIds) {
            db().delete(TABLE, "book_id = ?", new String[]{id});
        }
        updateCloudBooks(new ArrayList<>(), cloudIds);
    }

    /** Drops the cloud file ids of removedIds from their records; the book ids are dropped too. */
    public static void updateCloudBooks(List<String> bookIds, List<String> removedIds) {
        for (String id : bookIds) {
            db().delete(TABLE, "book_id = ?", new String[]{id});
        }
        for (String id : removedIds) {
            db().delete(TABLE, "cloud_id = ?", new String[]{id});
        }
    }

    /** Saves the shelf's order: the files' places in the list. */
    public static void saveOrder(List<File> files) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < files.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("path", files.get(i).getAbsolutePath());
                values.put("sort_order", i + 1);
                if (db.update(TABLE, values, "path = ?", new String[]{files.get(i).getAbsolutePath()}) == 0) {
                    values.put("add_time", System.currentTimeMillis());
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The paths in the saved order (records never ordered are left out). */
    public static List<String> getOrderedPaths() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[]{"path"}, "sort_order > 0", null, null, null,
                "sort_order")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** The highest place in the saved order (0 when nothing is ordered). */
    public static int getMaxOrder() {
        String max = queryString("MAX(sort_order)", null);
        return max == null ? 0 : Integer.parseInt(max);
    }

    /**
     * Writes a record of a newly found file at a place in the order, unless it is recorded; a
     * recorded file without a place (recorded by add) takes this place.
     */
    public static void addRecord(String path, long addTime, int order) {
        ContentValues values = new ContentValues();
        values.put("sort_order", order);
        if (db().update(TABLE, values, "path = ? AND (sort_order IS NULL OR sort_order <= 0)", new String[]{path}) > 0) {
            return;
        }
        values.put("path", path);
        values.put("add_time", addTime);
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The saved place of file in the shelf's order; a file never ordered sorts by its date. */
    public static long getSortKey(File file) {
        String order = queryString("sort_order", "path = ? AND sort_order > 0", file.getAbsolutePath());
        return order != null ? Long.parseLong(order) : file.lastModified();
    }

    /** The book's name in its record, or null. */
    public static String getName(String path) {
        return queryString("name", "path = ?", path);
    }

    /** The book's link (an online book's page) in its record, or null. */
    public static String getUrl(String path) {
        return queryString("url", "path = ?", path);
    }

    /** The book is new on the shelf (not opened since it came). */
    public static boolean isNew(String path) {
        return exists("path = ? AND is_new = 1", path);
    }

    /** The record's book name (no record: nothing changes). */
    public static void setName(String path, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db().update(TABLE, values, "path = ?", new String[]{path});
    }

    /** The record's book id (no record: nothing changes). */
    public static void setBookId(String path, String bookId) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        db().update(TABLE, values, "path = ?", new String[]{path});
    }

    /** The record's cloud file id, for a book fetched from the cloud (no record: nothing changes). */
    public static void setCloudId(String path, String cloudId) {
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        db().update(TABLE, values, "path = ?", new String[]{path});
    }

    /** The book was opened: it is no longer new. */
    public static void markOpened(String path) {
        ContentValues values = new ContentValues();
        values.put("is_new", 0);
        db().update(TABLE, values, "path = ?", new String[]{path});
    }

    /** The book was fetched online (its record has a book id and a link). */
    public static boolean isOnline(String path) {
        return exists("path = ? AND online = 1", path);
    }

    /** 1 for an audio book's entry (recorded with BookshelfItem.Builder.setListen), else 0. */
    public static int getType(String path) {
        return exists("path = ? AND type = 1", path) ? 1 : 0;
    }

    /** The book id in the file's record, or null. */
    public static String getBookId(String path) {
        return queryString("book_id", "path = ?", path);
    }

    /** The recorded covers: by book id where the record has one, else by path. */
    public static java.util.Map<String, String> getCoverMap() {
        java.util.Map<String, String> covers = new java.util.HashMap<>();
        try (Cursor c = db().query(TABLE, new String[]{"path", "book_id", "cover"}, "cover IS NOT NULL AND cover != ''",
                null, null, null, null)) {
            while (c.moveToNext()) {
                covers.put(TextUtils.isEmpty(c.getString(1)) ? c.getString(0) : c.getString(1), c.getString(2));
            }
        }
        return covers;
    }

    public static boolean isGuideShown(String path) {
        return exists("path = ? AND guide_shown = 1", path);
    }

    public static void markGuideShown(String path) {
        ContentValues values = new ContentValues();
        values.put("guide_shown", 1);
        if (db().update(TABLE, values, "path = ?", new String[]{path}) == 0) {
            values.put("path", path);
            db().insert(TABLE, null, values);
        }
    }

    // ---- lookups ----

    /** Whether a record has this book id or this path. */
    public static boolean isInShelf(String bookIdOrPath) {
        if (TextUtils.isEmpty(bookIdOrPath)) {
            return false;
        }
        return exists("book_id = ? OR path = ?", bookIdOrPath, bookIdOrPath);
    }

    public static boolean isInBookShelf(String bookId) {
        return isInShelf(bookId);
    }

    public static boolean containsBook(String bookId) {
        return isInShelf(bookId);
    }

    public static boolean isOnShelf(String bookId) {
        return isInShelf(bookId);
    }

    public static boolean isBookExist(String bookId) {
        return isInShelf(bookId);
    }

    /** Whether the book file at path is recorded and still there. */
    public static boolean hasBook(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists() && exists("path = ?", path);
    }

    /** Whether dir is the books folder or a recorded folder. */
    public static boolean hasFolder(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        return new File(dir).equals(new File(BookshelfConfig.rootPath)) || exists("path = ?", dir);
    }

    public static BookFileRecord getBookRecord(String bookId) {
        List<BookFileRecord> list = queryRecords("book_id = ?", bookId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The record whose file carries this name (without folder and type). */
    public static BookFileRecord findFileRecord(String bookName) {
        for (BookFileRecord record : getAllFileRecords()) {
            String name = new File(record.getPath()).getName();
            int dot = name.lastIndexOf('.');
            if (TextUtils.equals(dot > 0 ? name.substring(0, dot) : name, bookName)) {
                return record;
            }
        }
        return null;
    }

    public static List<BookFileRecord> getAllFileRecords() {
        return queryRecords(null);
    }

    public static List<BookFileRecord> getAllBooks() {
        return getAllFileRecords();
    }

    public static BookInfoRecord findInfoRecord(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        try (Cursor c = db().query(TABLE, new String[]{"book_id", "author", "state"}, "book_id = ?",
                new String[]{bookId}, null, null, null, "1")) {
            return c.moveToFirst() ? new BookInfoRecord(c.getString(0), c.getString(1), c.getInt(2)) : null;
        }
    }

    public static BookInfoRecord getBookInfo(String bookId) {
        return findInfoRecord(bookId);
    }

    public static String getBookPath(String bookId) {
        return queryString("path", "book_id = ?", bookId);
    }

    public static String getPathByBookId(String bookId) {
        return getBookPath(bookId);
    }

    /** The recorded path of the book, else its place in the download folder. */
    public static String getDefaultPath(String bookId) {
        String path = getBookPath(bookId);
        return path != null ? path : BookshelfConfig.DOWNLOAD_PATH + File.separator + bookId;
    }

    /** The recorded path of a file (the same path when the file itself is recorded). */
    public static String queryBookPath(String path) {
        return queryString("path", "path = ?", path);
    }

    /** The local path of the book downloaded from url. */
    public static String getLocalPath(String url) {
        return queryString("path", "url = ?", url);
    }

    /** The cover of a book given by id or path. */
    public static String getCoverPath(String bookIdOrPath) {
        return queryString("cover", "book_id = ? OR path = ?", bookIdOrPath, bookIdOrPath);
    }

    public static String findCoverUrl(String path) {
        return queryString("cover", "path = ?", path);
    }

    /** The id of the shelf's book at that file (EpubInformation names its file getCoverUrl). */
    public static String findBookId(String coverUrl) {
        return queryString("book_id", "path = ?", coverUrl);
    }

    /** The key the shelf knows a file by: its recorded path, found by file name. */
    public static String getShelfKey(String fileName) {
        for (BookFileRecord record : getAllFileRecords()) {
            if (new File(record.getPath()).getName().equals(fileName)) {
                return record.getPath();
            }
        }
        return null;
    }

    public static List<String> getBookPaths() {
        List<String> paths = new ArrayList<>();
        for (BookFileRecord record : getAllFileRecords()) {
            paths.add(record.getPath());
        }
        return paths;
    }

    public static List<String> getKeyList() {
        return getBookPaths();
    }

    public static boolean isEpubFormat(String bookId) {
        String path = getBookPath(bookId);
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".epub");
    }

    public static boolean isSpecialFormat(String bookId) {
        return isEpubFormat(bookId);
    }

    // ---- lookups answered later, on the main thread ----

    private static <T> void later(java.util.concurrent.Callable<T> query, Consumer<T> onResult,
            Consumer<Throwable> onError) {
        Single.fromCallable(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError);
    }

    /** The path of the book fetched from the cloud file cloudId; no record is an error. */
    public static void findPathByCloudId(String cloudId, Consumer<String> onResult, Consumer<Throwable> onError) {
        later(() -> {
            String path = queryString("path", "cloud_id = ?", cloudId);
            if (path == null) {
                throw new IllegalStateException("no book for cloud file " + cloudId);
            }
            return path;
        }, onResult, onError);
    }

    public static void queryPathByCloudId(String cloudId, Consumer<String> onResult, Consumer<Throwable> onError) {
        findPathByCloudId(cloudId, onResult, onError);
    }

    public static void getCloudBookPath(String cloudId, Consumer<String> onResult, Consumer<Throwable> onError) {
        findPathByCloudId(cloudId, onResult, onError);
    }

    public static void queryAllBooks(Consumer<List<BookFileRecord>> onResult) {
        later(BookShelfDao::getAllFileRecords, onResult, Throwable::printStackTrace);
    }
}

/*
 * Stores the download center in one SQLite file with four tables: task rows keyed by an
 * autoincrement id and a unique task_key, item rows keyed by (task_id, idx), segment rows keyed by
 * (task_id, idx, seg), and history rows keyed by info_key. Each read maps cursor columns by
 * position into DownloadTask, DownloadItem, DownloadSegment or DownloadInfo objects, and each
 * write goes through ContentValues with a where clause and string arguments. Most public methods
 * are synchronized on the helper, so calls from the manager's worker threads run one at a time on
 * it. Items and segments are tied to a task only through task_id, so deleteTask removes all three
 * levels itself.
 */
package com.baidu.shucheng.ui.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download center's tables: queued tasks, their items and segments, and the history.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    /**
     * The order here fixes the cursor indexes read in getTasks, from id at 0 to total at 11, so a
     * column added or moved here must be matched there.
     */
    private static final String[] TASK_COLUMNS = {"id", "task_key", "type", "source", "title", "image_url",
            "secondary_text", "status", "path", "fs_id", "progress", "total"};

    /**
     * The shared helper, replaced only inside the synchronized getInstance.
     */
    private static DownloadDatabase instance;

    /**
     * Application context, kept so getInstance can tell whether the cached helper belongs to the
     * current application.
     */
    private final Context context;

    /** One helper per application (a new application, as in tests, gets its own). */
    public static synchronized DownloadDatabase getInstance(Context context) {
        // Normalizing to the application context keeps an activity from being held by the static
        // instance and makes the identity check below meaningful.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DownloadDatabase(app);
        }
        return instance;
    }

    private DownloadDatabase(Context context) {
        // Version 1 of download_center.db; onCreate makes the tables the first time the file is
        // opened.
        super(context, "download_center.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_key is UNIQUE, which is what makes insertTask's CONFLICT_IGNORE return -1 for a key
        // already queued; status holds the DownloadTask.STATUS_* text.
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY AUTOINCREMENT, task_key TEXT UNIQUE, type TEXT,"
                + " source TEXT, title TEXT, image_url TEXT, secondary_text TEXT, status TEXT, path TEXT,"
                + " fs_id TEXT, progress INTEGER, total INTEGER)");
        // An item is addressed by its task id and idx; state is the integer DownloadItem.STATE_*
        // value that getPendingItems, countItems and resetFailedItems filter on.
        db.execSQL("CREATE TABLE item (task_id INTEGER, idx INTEGER, url TEXT, path TEXT, state INTEGER,"
                + " PRIMARY KEY (task_id, idx))");
        // Segments add seg to the item's key; no foreign keys are declared, so removing a task
        // does not cascade here.
        db.execSQL("CREATE TABLE segment (task_id INTEGER, idx INTEGER, seg INTEGER, url TEXT, state INTEGER,"
                + " PRIMARY KEY (task_id, idx, seg))");
        // With info_key as primary key, insertHistory can replace an earlier row for the same key.
        db.execSQL("CREATE TABLE history (info_key TEXT PRIMARY KEY, type TEXT, title TEXT, description TEXT,"
                + " path TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- tasks ----

    /** Inserts the task with its items and their segments; returns its id, -1 if the key is queued. */
    public synchronized long insertTask(DownloadTask task, List<DownloadItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the task with all its items and segments, so either all are
        // committed or, if something throws, none are.
        db.beginTransaction();
        try {
            ContentValues values = taskValues(task);
            long id = db.insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id == -1) {
                // Returning before setTransactionSuccessful lets endTransaction roll back; nothing
                // has been inserted at this point anyway.
                return -1;
            }
            // The caller's task, items and segments get the new id written back, so they can be
            // used for later updates without reloading.
            task.setId(id);
            for (DownloadItem item : items) {
                item.setTaskId(id);
                ContentValues iv = new ContentValues();
                iv.put("task_id", id);
                iv.put("idx", item.getIndex());
                iv.put("url", item.getUrl());
                iv.put("path", item.getPath());
                iv.put("state", item.getState());
                db.insert("item", null, iv);
                // Each segment is stored under its parent item's index, overriding whatever index
                // the segment object carried.
                for (DownloadSegment segment : item.getSegments()) {
                    segment.setTaskId(id);
                    segment.setIndex(item.getIndex());
                    ContentValues sv = new ContentValues();
                    sv.put("task_id", id);
                    sv.put("idx", item.getIndex());
                    sv.put("seg", segment.getSegment());
                    sv.put("url", segment.getUrl());
                    sv.put("state", segment.getState());
                    db.insert("segment", null, sv);
                }
            }
            // Marking success here is what makes endTransaction commit rather than discard.
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the task row without id, which the table assigns.
     */
    private static ContentValues taskValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("task_key", task.getKey());
        values.put("type", task.getType());
        values.put("source", task.getSource());
        values.put("title", task.getTitle());
        values.put("image_url", task.getImageUrl());
        values.put("secondary_text", task.getSecondaryText());
        values.put("status", task.getStatusText());
        values.put("path", task.getPath());
        values.put("fs_id", task.getFsId());
        values.put("progress", task.getProgress());
        values.put("total", task.getTotal());
        return values;
    }

    public synchronized List<DownloadTask> getTasks(String where, String... args) {
        List<DownloadTask> list = new ArrayList<>();
        // A null where selects every task; ordering by id gives queue order, since AUTOINCREMENT
        // ids only grow.
        try (Cursor c = getReadableDatabase().query("task", TASK_COLUMNS, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(c.getLong(0));
                task.setKey(c.getString(1));
                task.setType(c.getString(2));
                task.setSource(c.getString(3));
                task.setTitle(c.getString(4));
                task.setImageUrl(c.getString(5));
                task.setSecondaryText(c.getString(6));
                task.setStatusText(c.getString(7));
                task.setPath(c.getString(8));
                task.setFsId(c.getString(9));
                task.setProgress(c.getInt(10));
                task.setTotal(c.getInt(11));
                list.add(task);
            }
        }
        return list;
    }

    /**
     * The key goes through the unique task_key, so at most one row matches; the result is null
     * when none does.
     */
    public DownloadTask getTask(String key) {
        List<DownloadTask> list = getTasks("task_key = ?", key == null ? "" : key);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Null once deleteTask has removed the row, which DownloadManager.isActive reads as not
     * active.
     */
    public DownloadTask getTask(long id) {
        List<DownloadTask> list = getTasks("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The where and args go straight to update, so callers pick the rows; for example, "status IN
     * (?, ?)" with the waiting and running texts pauses both kinds at once.
     */
    public synchronized void setStatus(String where, String status, String... args) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("task", values, where, args);
    }

    /**
     * Progress is a count of done items, not a percentage: DownloadManager passes
     * countItems(taskId, STATE_DONE), for example 3 out of a total of 10.
     */
    public synchronized void setProgress(long taskId, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        getWritableDatabase().update("task", values, "id = ?", new String[]{String.valueOf(taskId)});
    }

    public synchronized void deleteTask(long taskId) {
        String[] args = {String.valueOf(taskId)};
        SQLiteDatabase db = getWritableDatabase();
        // Segments and items go first, then the task row; all three deletes use the same id
        // argument.
        db.delete("segment", "task_id = ?", args);
        db.delete("item", "task_id = ?", args);
        db.delete("task", "id = ?", args);
    }

    // ---- items and segments ----

    public synchronized List<DownloadItem> getItems(long taskId) {
        return queryItems("task_id = ?", new String[]{String.valueOf(taskId)}, null);
    }

    /** Up to limit items not yet done, of tasks waiting or running, in queue order. */
    public synchronized List<DownloadItem> getPendingItems(long taskId, int limit) {
        // Only items still in STATE_WAITING, ordered by idx; limit becomes the SQL LIMIT, so with
        // limit 5 and eight waiting items the five lowest idx values come back.
        return queryItems("task_id = ? AND state = ?", new String[]{String.valueOf(taskId),
                String.valueOf(DownloadItem.STATE_WAITING)}, String.valueOf(limit));
    }

    /**
     * Not synchronized itself; each caller is, which keeps these cursor reads under the helper's
     * lock.
     */
    private List<DownloadItem> queryItems(String where, String[] args, String limit) {
        List<DownloadItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("item", new String[]{"task_id", "idx", "url", "path", "state"},
                where, args, null, null, "idx", limit)) {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem();
                item.setTaskId(c.getLong(0));
                item.setIndex(c.getInt(1));
                item.setUrl(c.getString(2));
                item.setPath(c.getString(3));
                item.setState(c.getInt(4));
                list.add(item);
            }
        }
        return list;
    }

    public synchronized int countItems(long taskId, int state) {
        // COUNT(*) yields one row, so the 0 fallback only covers an empty cursor.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM item WHERE task_id = ? AND state = ?",
                new String[]{String.valueOf(taskId), String.valueOf(state)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public synchronized void setItemState(long taskId, int index, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Updates one item by its (task_id, idx) key; no row changes if the task was deleted in
        // the meantime.
        getWritableDatabase().update("item", values, "task_id = ? AND idx = ?",
                new String[]{String.valueOf(taskId), String.valueOf(index)});
    }

    /** Items that failed go back to waiting. */
    public synchronized void resetFailedItems(long taskId) {
        // Only STATE_FAILED rows flip to STATE_WAITING; done items stay done, and the reset ones
        // are picked up by getPendingItems again.
        ContentValues values = new ContentValues();
        values.put("state", DownloadItem.STATE_WAITING);
        getWritableDatabase().update("item", values, "task_id = ? AND state = ?",
                new String[]{String.valueOf(taskId), String.valueOf(DownloadItem.STATE_FAILED)});
    }

    public synchronized List<DownloadSegment> getSegments(long taskId, int index) {
        List<DownloadSegment> list = new ArrayList<>();
        // Segments of one item, ordered by seg.
        try (Cursor c = getReadableDatabase().query("segment", new String[]{"task_id", "idx", "seg", "url", "state"},
                "task_id = ? AND idx = ?", new String[]{String.valueOf(taskId), String.valueOf(index)},
                null, null, "seg")) {
            while (c.moveToNext()) {
                DownloadSegment segment = new DownloadSegment();
                segment.setTaskId(c.getLong(0));
                segment.setIndex(c.getInt(1));
                segment.setSegment(c.getInt(2));
                segment.setUrl(c.getString(3));
                segment.setState(c.getInt(4));
                list.add(segment);
            }
        }
        return list;
    }

    public synchronized void setSegmentState(DownloadSegment segment, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Matches on the segment's own task id, index and seg, which insertTask or getSegments
        // set.
        getWritableDatabase().update("segment", values, "task_id = ? AND idx = ? AND seg = ?",
                new String[]{String.valueOf(segment.getTaskId()), String.valueOf(segment.getIndex()),
                        String.valueOf(segment.getSegment())});
    }

    // ---- history ----

    public synchronized void insertHistory(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("info_key", info.getKey());
        values.put("type", info.getType());
        values.put("title", info.getTitle());
        values.put("description", info.getDescription());
        values.put("path", info.getPath());
        values.put("time", info.getTime());
        // CONFLICT_REPLACE means finishing the same key again overwrites its row with the new
        // time, moving it to the front of getHistory.
        getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<DownloadInfo> getHistory() {
        List<DownloadInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("history", new String[]{"info_key", "type", "title", "description",
                "path", "time"}, null, null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setKey(c.getString(0));
                info.setType(c.getString(1));
                info.setTitle(c.getString(2));
                info.setDescription(c.getString(3));
                info.setPath(c.getString(4));
                info.setTime(c.getLong(5));
                list.add(info);
            }
        }
        return list;
    }

    public synchronized void deleteHistory(String key) {
        getWritableDatabase().delete("history", "info_key = ?", new String[]{key == null ? "" : key});
    }
}

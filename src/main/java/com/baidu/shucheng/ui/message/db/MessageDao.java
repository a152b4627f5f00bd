package com.baidu.shucheng.ui.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.DataCallback;
import com.baidu.shucheng91.DbResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's messages on the device (database "messages_&lt;user id&gt;.db"). A store keeps
 * one kind of message (chat messages, announcements, notifications, welfare messages): the bean
 * type of the first callback or row it is given. Each row has the columns the screens select on
 * (id, user_id, other_user_id, create_time, expire_time, send_status, is_delete) and the whole bean
 * as JSON. The conversations of the message center (UserMessage) have their own table.
 * Deleting "by id" (deleteById, markDeleted, deleteAsync with a time) only marks rows is_delete=1;
 * deleteWhere/delete and deleting a list of ids or a row id remove them. The *Async forms (and the
 * forms with a leading tag) run off the main thread and answer on it with the tag; an asynchronous
 * query that finds nothing answers null.
 */
public class MessageDao {

    private static final Map<String, SQLiteDatabase> databases = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    private final SQLiteDatabase db;
    private volatile Class<?> kind;

    public MessageDao(Context context, String userId) {
        db = open(context, userId);
    }

    public MessageDao(Context context, boolean readOnly, String userId) {
        this(context, userId);
    }

    private static synchronized SQLiteDatabase open(Context context, String userId) {
        String name = "messages_" + (userId == null || userId.isEmpty() ? "0" : userId) + ".db";
        String path = context.getApplicationContext().getDatabasePath(name).getAbsolutePath();
        SQLiteDatabase db = databases.get(path);
        if (db == null || !db.isOpen()) {
            db = context.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            databases.put(path, db);
        }
        return db;
    }

    // ---- the kind of rows and its table ----

    private String table(Class<?> type) {
        String name = type.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER, user_id INTEGER, other_user_id INTEGER,"
                + " create_time TEXT, expire_time TEXT, send_status INTEGER DEFAULT 1, is_delete INTEGER DEFAULT 0, json TEXT)");
        return name;
    }

    private Class<?> kind() {
        return kind != null ? kind : MessageDetail.class;
    }

    private void learn(Class<?> type) {
        if (kind == null && type != null && type != UserMessageBean.UserMessage.class) {
            kind = type;
        }
    }

    /** The T of the callback's DataCallback&lt;T&gt;, looked up on its class and super classes. */
    private static Class<?> typeOf(Object callback) {
        for (Class<?> c = callback == null ? null : callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == DataCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        return null;
    }

    private static ContentValues values(Object bean) {
        JsonObject json = gson.toJsonTree(bean).getAsJsonObject();
        ContentValues values = new ContentValues();
        for (String column : new String[] {"id", "user_id", "other_user_id", "send_status", "is_delete"}) {
            JsonElement e = json.get(column);
            if (e != null && !e.isJsonNull()) {
                values.put(column, e.getAsLong());
            }
        }
        for (String column : new String[] {"create_time", "expire_time"}) {
            JsonElement e = json.get(column);
            values.put(column, e == null || e.isJsonNull() ? null : e.getAsString());
        }
        values.put("json", json.toString());
        return values;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> read(Class<?> type, String where, String[] args, String groupBy, String having, String orderBy,
                             String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(type), new String[] {"rowid", "json", "is_delete"}, where, args, groupBy, having,
                orderBy, limit)) {
            while (c.moveToNext()) {
                Object bean = gson.fromJson(c.getString(1), type);
                if (bean instanceof MessageDetail) {
                    ((MessageDetail) bean).setRowid(c.getInt(0));
                } else if (bean instanceof UserMessageBean.UserMessage) {
                    ((UserMessageBean.UserMessage) bean).setIsDelete(c.getInt(2));
                }
                list.add((T) bean);
            }
        }
        return list;
    }

    private static void post(Runnable work) {
        ThreadUtils.execute(work);
    }

    private static void answer(DbResultCallback callback, int tag, long result) {
        if (callback != null) {
            main.post(() -> callback.onResult(tag, result));
        }
    }

    // ---- queries ----

    /** The rows of this store (columns are not narrowed: whole beans come back). */
    public <T> List<T> query(String[] columns, String where, String[] args, String groupBy, String having,
                             String orderBy, String limit) {
        return read(kind(), where, args, groupBy, having, orderBy, limit);
    }

    public <T> List<T> queryNow(String[] columns, String where, String[] args, String groupBy, String having,
                                String orderBy, String limit) {
        return query(columns, where, args, groupBy, having, orderBy, limit);
    }

    public <T> void queryAsync(final int tag, String[] columns, final String where, final String[] args,
                               final String groupBy, final String having, final String orderBy, final String limit,
                               final DataCallback<T> callback) {
        learn(typeOf(callback));
        final Class<?> type = kind();
        post(() -> {
            List<T> found = read(type, where, args, groupBy, having, orderBy, limit);
            final List<T> rows = found.isEmpty() ? null : found;
            main.post(() -> callback.onResult(tag, rows));
        });
    }

    public <T> void query(int tag, String[] columns, String where, String[] args, String groupBy, String having,
                          String orderBy, String limit, DataCallback<T> callback) {
        queryAsync(tag, columns, where, args, groupBy, having, orderBy, limit, callback);
    }

    public int count(String where, String[] args, String orderBy) {
        try (Cursor c = db.query(table(kind()), new String[] {"count(*)"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public int countWhere(String where, String[] args) {
        return count(where, args, null);
    }

    public void countAsync(final int tag, final String where, final String[] args, final String orderBy,
                           final DbResultCallback callback) {
        post(() -> answer(callback, tag, count(where, args, orderBy)));
    }

    public void countAsync(int tag, String where, String[] args, DbResultCallback callback) {
        countAsync(tag, where, args, null, callback);
    }

    public void count(int tag, String where, String[] args, DbResultCallback callback) {
        countAsync(tag, where, args, null, callback);
    }

    // ---- inserts and updates ----

    /** Stores a message (or a conversation); the new row id, -1 on failure. */
    public long insert(Object bean) {
        if (bean instanceof UserMessageBean.UserMessage) {
            return db.insert(table(UserMessageBean.UserMessage.class), null, values(bean));
        }
        learn(bean.getClass());
        long rowId = db.insert(table(kind()), null, values(bean));
        if (rowId > 0 && bean instanceof MessageDetail) {
            ((MessageDetail) bean).setRowid((int) rowId);
        }
        return rowId;
    }

    /**
     * Stores those of the messages (a server's batch) whose id is not stored yet, deleted ones
     * included, so a message the user deleted stays deleted; the last new row id, -1 when none.
     */
    public long insert(List<?> beans) {
        long rowId = -1;
        for (Object bean : beans) {
            if (!(bean instanceof UserMessageBean.UserMessage)) {
                learn(bean.getClass());
                String id = String.valueOf(values(bean).getAsLong("id"));
                if (count("id=?", new String[] {id}, null) > 0) {
                    continue;
                }
            }
            rowId = insert(bean);
        }
        return rowId;
    }

    public void insertAsync(final int tag, final List<?> beans, final DbResultCallback callback) {
        if (!beans.isEmpty()) {
            learn(beans.get(0).getClass());
        }
        post(() -> answer(callback, tag, insert(beans)));
    }

    public void insert(int tag, List<?> beans, DbResultCallback callback) {
        insertAsync(tag, beans, callback);
    }

    /**
     * Stores those of the messages whose id is not stored yet and adds them (with their row ids) to
     * inserted; the callback gets the number stored.
     */
    public <T> void batchInsert(final int tag, final List<T> inserted, final List<T> beans,
                                final DbResultCallback callback) {
        if (!beans.isEmpty()) {
            learn(beans.get(0).getClass());
        }
        post(() -> {
            List<T> stored = new ArrayList<>();
            for (T bean : beans) {
                if (insert(java.util.Collections.singletonList(bean)) > 0) {
                    stored.add(bean);
                }
            }
            main.post(() -> {
                inserted.addAll(stored);
                if (callback != null) {
                    callback.onResult(tag, stored.size());
                }
            });
        });
    }

    /** Rewrites the message of that row; the number of rows changed. */
    public int update(long rowId, Object bean) {
        return db.update(table(kind()), values(bean), "rowid=?", new String[] {String.valueOf(rowId)});
    }

    /** Rewrites the conversation with that other party. */
    public int update(UserMessageBean.UserMessage conversation) {
        return db.update(table(UserMessageBean.UserMessage.class), values(conversation), "other_user_id=?",
                new String[] {String.valueOf(conversation.getOther_user_id())});
    }

    /** The conversation with that other party, or null. */
    public UserMessageBean.UserMessage findByOtherUserId(long otherUserId) {
        List<UserMessageBean.UserMessage> list = read(UserMessageBean.UserMessage.class, "other_user_id=?",
                new String[] {String.valueOf(otherUserId)}, null, null, null, "0,1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The conversations the user has not deleted, newest first. */
    public List<UserMessageBean.UserMessage> queryConversations() {
        return read(UserMessageBean.UserMessage.class, "is_delete=?", new String[] {"0"}, null, null,
                "create_time desc", null);
    }

    // ---- deletes ----

    private int markDeleted(String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put("is_delete", 1);
        return db.update(table(kind()), values, where, args);
    }

    private int deleteIds(List<String> ids) {
        int n = 0;
        for (String id : ids) {
            n += db.delete(table(kind()), "id=?", new String[] {id.trim()});
        }
        return n;
    }

    public int deleteWhere(String where, String[] args) {
        return db.delete(table(kind()), where, args);
    }

    public int delete(String where, String[] args) {
        return deleteWhere(where, args);
    }

    public void delete(final int tag, final String where, final String[] args, final DbResultCallback callback) {
        post(() -> answer(callback, tag, deleteWhere(where, args)));
    }

    /** Marks the message with that id and time deleted. */
    public void deleteAsync(final int tag, final long id, final String createTime, final DbResultCallback callback) {
        post(() -> answer(callback, tag, createTime == null
                ? markDeleted("id=?", new String[] {String.valueOf(id)})
                : markDeleted("id=? and create_time=?", new String[] {String.valueOf(id), createTime})));
    }

    /** Removes the row. */
    public void deleteAsync(final int tag, final int rowId, final DbResultCallback callback) {
        post(() -> answer(callback, tag, db.delete(table(kind()), "rowid=?", new String[] {String.valueOf(rowId)})));
    }

    /** Removes the messages with those ids. */
    public void deleteAsync(final int tag, final List<String> ids, final DbResultCallback callback) {
        post(() -> answer(callback, tag, deleteIds(ids)));
    }

    public void deleteByIds(int tag, List<String> ids, DbResultCallback callback) {
        deleteAsync(tag, ids, callback);
    }

    public void deleteByIdsAsync(int tag, List<String> ids, DbResultCallback callback) {
        deleteAsync(tag, ids, callback);
    }

    /** Marks the message with that id deleted. */
    public void deleteById(int tag, long id, DbResultCallback callback) {
        deleteAsync(tag, id, null, callback);
    }

    public void deleteByIdAsync(int tag, long id, DbResultCallback callback) {
        deleteAsync(tag, id, null, callback);
    }

    public void markDeletedAsync(int tag, long id, DbResultCallback callback) {
        deleteAsync(tag, id, null, callback);
    }
}

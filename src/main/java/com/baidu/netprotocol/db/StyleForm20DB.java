/*
 * Keeps a private SQLite table with one row per activity ID, holding its begin and end times and
 * the moment it was last recorded. The table is used to choose which StyleForm20 activity to show.
 * openOrCreateDatabase must run first; until it succeeds, insertRecord returns false and
 * peekFirstAliveActivity returns null. insertRecord stamps the current time as the last close
 * time, and peekFirstAliveActivity weighs that stamp against each form's duration.
 */
package com.baidu.netprotocol.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm20;

import java.util.ArrayList;

class StyleForm20DB {
    private Context mContext;
    private SQLiteDatabase mDataBase;

    private static final String DB_NAME = "ActivityAliveDB";
    private static final String TB_NAME = "ActivityAlive";
    /**
     * The order here matches the created table, so under "select *" the COLUMN_ indices double as
     * cursor column indices.
     */
    private static final String[] COLUMNS = {"activityID", "beginTime", "endTime", "lastCloseTime"};

    private static final int COLUMN_ACTIVITYID = 0;
    private static final int COLUMN_BEGINTIME = 1;
    private static final int COLUMN_ENDTIME = 2;
    private static final int COLUMN_LASTCLOSETIME = 3;

    public StyleForm20DB(Context context) {
        mContext = context;
    }

    //创建数据库
    public boolean openOrCreateDatabase() {
        boolean op = true;
        try {
            // With a null context nothing is opened, yet true is returned. "if not exists" lets
            // repeated calls reuse the existing table.
            if (mContext != null) {
                mDataBase = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                //创建表格
                StringBuilder builder = new StringBuilder();
                builder.append("create table if not exists").append(" ").append(TB_NAME);
                builder.append("(");
                builder.append(COLUMNS[COLUMN_ACTIVITYID]).append(" ").append("int primary key");
                builder.append(",");
                builder.append(COLUMNS[COLUMN_BEGINTIME]).append(" ").append("long");
                builder.append(",");
                builder.append(COLUMNS[COLUMN_ENDTIME]).append(" ").append("long");
                builder.append(",");
                builder.append(COLUMNS[COLUMN_LASTCLOSETIME]).append(" ").append("long");
                builder.append(")").append(";");

                mDataBase.execSQL(builder.toString());
            }
        } catch (Exception e) {
            op = false;
            e.printStackTrace();
        }
        return op;
    }

    //插入数据
    public boolean insertRecord(StyleForm20 form) {
        boolean op = false;
        try {
            if (mDataBase != null && mDataBase.isOpen() && form != null) {
                StringBuilder builder = new StringBuilder();
                // "insert or replace" on the primary key keeps one row per activity. A second
                // insert for the same ID overwrites its times and refreshes lastCloseTime.
                builder.append("insert or replace into ").append(" ").append(TB_NAME).append(" ");
                builder.append("(").append(COLUMNS[COLUMN_ACTIVITYID]).append(",").append(COLUMNS[COLUMN_BEGINTIME]);
                builder.append(",").append(COLUMNS[COLUMN_ENDTIME]).append(",").append(COLUMNS[COLUMN_LASTCLOSETIME]).append(")").append("values");
                builder.append("(").append(form.activityID).append(",").append(form.beginTime);
                builder.append(",").append(form.endTime).append(",").append(System.currentTimeMillis()).append(")").append(";");

                mDataBase.execSQL(builder.toString());
                op = true;
            }
        } catch (Exception e) {
            op = false;
            e.printStackTrace();
        }
        return op;
    }

    //获取首个处在活动期且间隔时间符合，或数据库没有记录的活动
    public StyleForm20 peekFirstAliveActivity(ArrayList<StyleForm> formList) {
        StyleForm20 result = null;
        if (formList != null && !formList.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            for (StyleForm form : formList) {
                if (form != null && form instanceof StyleForm20) {
                    result = (StyleForm20) form;
                    Cursor cursor = null;
                    // Forms whose begin-to-end window excludes the current time are skipped, and
                    // so is every form while the database is closed.
                    if (result.beginTime <= currentTime && currentTime <= result.endTime
                            && mDataBase != null && mDataBase.isOpen()) {
                        // On a query error, the cursor is closed in finally and the loop moves on
                        // to the next form.
                        try {
                            StringBuilder builder = new StringBuilder();
                            builder.append("select * from").append(" ").append(TB_NAME).append(" ");
                            builder.append("where").append(" ").append(COLUMNS[COLUMN_ACTIVITYID]).append(" ").append("=");
                            builder.append(" ").append(result.activityID);
                            builder.append(";");
                            cursor = mDataBase.rawQuery(builder.toString(), null);
                            if (cursor != null) {
                                int count = cursor.getCount();
                                if (count > 0) {
                                    //获取到缓存记录
                                    cursor.moveToFirst();

                                    long beginTime = cursor.getLong(COLUMN_BEGINTIME);
                                    long endTime = cursor.getLong(COLUMN_ENDTIME);
                                    long lastCloseTime = cursor.getLong(COLUMN_LASTCLOSETIME);

                                    // An unchanged window returns the form only once duration
                                    // milliseconds have passed since lastCloseTime. A changed
                                    // window counts as a new activity and returns at once.
                                    if (result.beginTime == beginTime && result.endTime == endTime) {
                                        // A duration of 0 becomes Long.MAX_VALUE, so a form
                                        // recorded with the same window is never returned again.
                                        // For example, duration 3600000 with lastCloseTime 1000 ms
                                        // ago gives 1000 < 3600000, so the loop continues.
                                        long duration = result.duration != 0 ? result.duration : Long.MAX_VALUE;
                                        if (currentTime - lastCloseTime >= duration) {
                                            return result;
                                        }
                                    } else {
                                        return result;
                                    }
                                } else {
                                    //未获取缓存记录
                                    return result;
                                }
                            } else {
                                return result;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            close(cursor);
                        }
                    }
                }
            }
        }
        // Reached when no form qualifies, including for a null or empty list.
        return null;
    }

    //关闭游标
    public void close(Cursor cursor) {
        // Errors while closing are printed and swallowed, here and in close().
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭DB
    public void close() {
        try {
            if (mDataBase != null && mDataBase.isOpen()) {
                mDataBase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

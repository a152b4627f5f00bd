/*
 * Stores listen records through ListenDao and uploads them, reading 20 at a time through
 * queryRecords(20) and sending them with NetRequest. Every insert and every upload runs on a
 * ThreadUtils worker and holds the class lock. As a result, an upload never runs while a record is
 * being inserted, and two uploads never overlap.
 */
package com.baidu.shucheng.ui.listen;

import android.os.Looper;

import com.baidu.shucheng.ui.listen.db.ListenDao;
import com.baidu.shucheng.ui.listen.db.ListenRecord;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.google.gson.Gson;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

public class ListenRecordUploader {

    public static void upload() {
        upload(false);
    }

    public static void upload(final boolean whenEnoughData) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ListenRecordUploader.class) {
                        uploadInner(whenEnoughData);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    private static void uploadInner(boolean whenEnoughData) {

        List<ListenRecord> list = ListenDao.queryRecords(20);
        // only full batches are sent when the caller asks for it
        if (whenEnoughData) {
            if (list.size() < 20) {
                return;
            }
        }

        ListenDao.cleanRecords();

        // NetRequest needs a Looper, and a pooled worker thread may not have one; Looper.prepare
        // throws if the thread already has one, hence the check.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        NetRequest net = new NetRequest(Looper.myLooper());
        // Each batch is sent as Gson JSON inside the URL. A null response or a code other than
        // 10000 stops the loop and keeps the batch; success deletes it and reads the next 20.
        while (NetworkUtils.isConnected() && !list.isEmpty()) {
            String body = new Gson().toJson(list);
            ApiResponse apiResponse = net.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildListenRecordUrl(body), ApiResponse.class);
            if (apiResponse == null || apiResponse.getCode() != 10000) {
                break;
            }
            ListenDao.deleteRecords(list);
            list = ListenDao.queryRecords(20);
        }
    }

    public static void saveRecord(String id) {
        // Stores a record without a book id.
        saveRecord(id, null);
    }

    public static void saveRecord(String id, String bookId) {
        final ListenRecord record = new ListenRecord();
        record.setId(id);
        record.setBookId(bookId);
        // The time is taken when saveRecord is called, not when the background insert runs.
        record.setTime(System.currentTimeMillis());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ListenRecordUploader.class) {
                        ListenDao.insertRecord(record);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

}

package com.baidu.shucheng.ui.cloud;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.FileOperaBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;

import com.baidu.shucheng.ui.cloud.db.ResumeRecord;
import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.upload.UploadManager;
import com.baidu.shucheng.util.ThreadUtils;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * The upload queue's records: the keys of the uploads waiting, oldest first, and the resume records
 * of prepared uploads (kept until the file is on the disk).
 */
public class UploadRepository {

    private static final Set<String> pending = new LinkedHashSet<>();
    private static final List<ResumeRecord> resumeRecords = new ArrayList<>();
    /** The upload list's rows by key, oldest first: waiting, uploading or failed (a sent file leaves it). */
    private static final Map<String, UploadRecord> uploads = new LinkedHashMap<>();
    private static final MutableLiveData<List<UploadRecord>> recordSource = new MutableLiveData<>();

    /** Queues an upload by its key. */
    public static synchronized void addRecord(String key) {
        pending.add(key);
    }

    /** Queues the upload of the local file by its key; the upload list shows it as waiting. */
    public static void addRecord(String key, File file) {
        synchronized (UploadRepository.class) {
            uploads.put(key, new UploadRecord(key, file.getAbsolutePath(), file.length()));
        }
        addRecord(key);
        publishRecords();
    }

    /** The upload list's rows, now and after each change. */
    public static LiveData<List<UploadRecord>> getRecordSource() {
        publishRecords();
        return recordSource;
    }

    /** The upload's report: its state (UploadRecord.STATUS_*) in the list. */
    public static void setStatus(String key, String status) {
        synchronized (UploadRepository.class) {
            UploadRecord record = uploads.get(key);
            if (record == null) {
                return;
            }
            record.setStatus(status);
        }
        publishRecords();
    }

    public static void setProgress(String key, long uploaded, long total) {
        synchronized (UploadRepository.class) {
            UploadRecord record = uploads.get(key);
            if (record == null) {
                return;
            }
            record.setProgress(uploaded, total);
        }
        publishRecords();
    }

    /** The file is on the disk: it leaves the list. */
    public static void removeRecord(String key) {
        synchronized (UploadRepository.class) {
            uploads.remove(key);
        }
        publishRecords();
    }

    /** Stops the upload and drops it from the list; the callback gets its key. */
    public static void delete(String key, Consumer<String> callback) {
        UploadManager.cancel(key);
        deleteRecord(key);
        deleteResumeRecords(key);
        removeRecord(key);
        accept(callback, key);
    }

    /** Every upload stops and leaves the list. */
    public static void clear() {
        List<String> keys;
        synchronized (UploadRepository.class) {
            keys = new ArrayList<>(uploads.keySet());
        }
        for (String key : keys) {
            delete(key, null);
        }
    }

    /** Sends a failed upload again; the callback gets its key. */
    public static void resume(String key, Consumer<String> callback) {
        CloudManager.retryUpload(key);
        accept(callback, key);
    }

    public static void upload(UploadRecord record, Consumer<String> callback) {
        resume(record.getPath(), callback);
    }

    /** Starts all: every failed upload is sent again, each key told to the callback. */
    public static void loadItems(Consumer<String> callback) {
        for (UploadRecord record : snapshot()) {
            if (UploadRecord.STATUS_FAILED.equals(record.getStatus())) {
                resume(record.getPath(), callback);
            }
        }
    }

    /** Pauses all: every waiting or running upload stops and can be sent again; then done gets true. */
    public static void loadItemsWithDone(Consumer<String> callback, Consumer<Boolean> done) {
        for (UploadRecord record : snapshot()) {
            if (!UploadRecord.STATUS_FAILED.equals(record.getStatus())) {
                UploadManager.cancel(record.getPath());
                deleteRecord(record.getPath());
                setStatus(record.getPath(), UploadRecord.STATUS_FAILED);
                accept(callback, record.getPath());
            }
        }
        accept(done, true);
    }

    private static synchronized List<UploadRecord> snapshot() {
        return new ArrayList<>(uploads.values());
    }

    private static void publishRecords() {
        List<UploadRecord> copy = snapshot();
        ThreadUtils.postOnUi(() -> recordSource.setValue(copy));
    }

    private static <T> void accept(Consumer<T> callback, T value) {
        if (callback == null) {
            return;
        }
        try {
            callback.accept(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The upload is over (done, failed or cancelled). */
    public static synchronized void deleteRecord(String key) {
        pending.remove(key);
    }

    /** The key of the oldest upload waiting; an error when none waits. */
    public static Single<String> getCurrentKey() {
        return Single.fromCallable(() -> {
            synchronized (UploadRepository.class) {
                if (pending.isEmpty()) {
                    throw new NoSuchElementException("no upload waiting");
                }
                return pending.iterator().next();
            }
        });
    }

    public static synchronized List<ResumeRecord> getResumeRecords(String recordKey) {
        List<ResumeRecord> records = new ArrayList<>();
        for (ResumeRecord record : resumeRecords) {
            if (record.getRecordKey().equals(recordKey)) {
                records.add(record);
            }
        }
        return records;
    }

    public static synchronized void saveResumeRecord(ResumeRecord record) {
        resumeRecords.add(record);
    }

    public static synchronized void deleteResumeRecords(String recordKey) {
        resumeRecords.removeIf(record -> record.getRecordKey().equals(recordKey));
    }

    /** Files listed a page (20) at a time. */
    public static final int PAGE_SIZE = 20;

    /** A page of the folder's entries from offset. */
    public static void listFiles(String dir, int offset, CloudCallback<CloudFileBean> callback) {
        CloudManager.requestFileList(dir, offset, PAGE_SIZE, callback);
    }

    /** A page of the files under dir of these extensions, from the cursor offset. */
    public static void listFilesByType(String dir, List<String> exts, int offset, CloudCallback<CloudFileBean> callback) {
        CloudManager.requestFilesByType(dir, exts, offset, PAGE_SIZE, callback);
    }

    /** Downloads the file to the shelf (the task list shows it); the mode is 0 for a book. */
    public static void downloadFile(CloudFile file, int mode) {
        CloudManager.download(file);
    }

    public static void downloadFiles(List<CloudFile> files, int mode) {
        for (CloudFile file : files) {
            downloadFile(file, mode);
        }
    }

    /** Removes the files from the disk; the answer names each one removed. */
    public static void delete(List<CloudFile> files, CloudCallback<FileOperaBean> callback) {
        CloudManager.deleteFiles(files, FileOperaBean::new, callback);
    }
}

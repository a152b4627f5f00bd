package com.baidu.shucheng.ui.cloud;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.FileOperaBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;

import com.baidu.shucheng.ui.cloud.db.ResumeRecord;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import io.reactivex.Single;

/**
 * The upload queue's records: the keys of the uploads waiting, oldest first, and the resume records
 * of prepared uploads (kept until the file is on the disk).
 */
public class UploadRepository {

    private static final Set<String> pending = new LinkedHashSet<>();
    private static final List<ResumeRecord> resumeRecords = new ArrayList<>();

    /** Queues an upload by its key. */
    public static synchronized void addRecord(String key) {
        pending.add(key);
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

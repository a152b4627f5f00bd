package com.baidu.shucheng.ui.cloud;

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
}

package com.baidu.shucheng.ui.cloud.db;

/** A prepared upload of a file (by its record key): the disk's upload id, reused when it resumes. */
public class ResumeRecord {

    private final String recordKey;
    private final String uploadId;

    public ResumeRecord(String recordKey, String uploadId) {
        this.recordKey = recordKey;
        this.uploadId = uploadId;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public String getUploadId() {
        return uploadId;
    }
}

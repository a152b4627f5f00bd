package com.baidu.shucheng.ui.cloud.db;

/**
 * A row of the download centre's upload list: one file going to the disk (key = its disk path),
 * its state as the list shows it and how much of it has been sent.
 */
public class UploadRecord {

    public static final String STATUS_UPLOADING = "正在上传";
    public static final String STATUS_WAITING = "等待上传";
    public static final String STATUS_FAILED = "上传失败";

    private final String path;
    private final String localPath;
    private String status = STATUS_WAITING;
    private long uploadedSize;
    private long totalSize;

    public UploadRecord(String path, String localPath, long totalSize) {
        this.path = path;
        this.localPath = localPath;
        this.totalSize = totalSize;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** The file's name, whose suffix picks the row's icon. */
    public String getType() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setProgress(long uploadedSize, long totalSize) {
        this.uploadedSize = uploadedSize;
        if (totalSize > 0) {
            this.totalSize = totalSize;
        }
    }
}

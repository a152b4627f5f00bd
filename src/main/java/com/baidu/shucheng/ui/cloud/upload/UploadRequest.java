package com.baidu.shucheng.ui.cloud.upload;

import com.baidu.shucheng91.common.image.NetRequest;

import java.io.File;

/**
 * One file to upload: its key is the path it gets on the disk; its record key tells a prepared
 * upload of the same file (path and size) apart from a changed one.
 */
public class UploadRequest {

    private final File file;
    private final String cloudPath;
    private volatile boolean cancelled;
    private String uploadId;
    private NetRequest handler;

    public UploadRequest(File file, String cloudPath) {
        this.file = file;
        this.cloudPath = cloudPath;
    }

    public String getKey() {
        return cloudPath;
    }

    public String getRecordKey() {
        return file.getAbsolutePath() + ":" + file.length();
    }

    public File getFile() {
        return file;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public NetRequest getHandler() {
        return handler;
    }

    public void setHandler(NetRequest handler) {
        this.handler = handler;
    }
}

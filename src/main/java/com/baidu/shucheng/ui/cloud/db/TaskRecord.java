package com.baidu.shucheng.ui.cloud.db;

/**
 * A transfer of the cloud disk: its cloud path, type ("upload" or "download"), the local file and
 * its state.
 */
public class TaskRecord {

    private final String path;
    private final String type;
    private final String localPath;
    private volatile String state;

    public TaskRecord(String path, String type, String localPath, String state) {
        this.path = path;
        this.type = type;
        this.localPath = localPath;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

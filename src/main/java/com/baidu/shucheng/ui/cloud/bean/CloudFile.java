package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A file or folder on the cloud disk (fs_id, path, server_filename, size, isdir, server_mtime) and
 * its state here: the local copy, whether it is on the shelf, the state of its task.
 */
public class CloudFile implements Serializable {

    private long fsId;
    private String path;
    private String name;
    private long size;
    private int isdir;
    private long mtime;
    private String localPath;
    private boolean onShelf;
    private String state;

    public static CloudFile from(JSONObject json) {
        CloudFile file = new CloudFile();
        file.fsId = json.optLong("fs_id");
        file.path = json.optString("path");
        file.name = json.optString("server_filename", file.path.substring(file.path.lastIndexOf('/') + 1));
        file.size = json.optLong("size");
        file.isdir = json.optInt("isdir");
        file.mtime = json.optLong("server_mtime");
        return file;
    }

    public long getFsId() {
        return fsId;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getIsdir() {
        return isdir;
    }

    public long getMtime() {
        return mtime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isOnShelf() {
        return onShelf;
    }

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CloudFile && path != null && path.equals(((CloudFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}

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

    /** Shown for a file whose kind the reader does not open. */
    public static final String TYPE_OTHER = "其他";
    private static final java.util.List<String> BOOK_TYPES = java.util.Arrays.asList("txt", "epub", "pdf", "umd", "chm",
            "ndb", "ndl", "zip", "rar", "html", "htm");

    public String getBookName() {
        return name;
    }

    public void setBookName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    /** The file's kind by its extension (TXT, EPUB ...), TYPE_OTHER for a kind the reader does not open. */
    public String getBookType() {
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        return BOOK_TYPES.contains(ext.toLowerCase()) ? ext.toUpperCase() : TYPE_OTHER;
    }

    /** The disk keeps no author: nothing to show. */
    public String getAuthorName() {
        return "";
    }

    /** An entry the disk listed (it has an fs_id), not one the screen made. */
    public boolean isCloudFile() {
        return fsId != 0;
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

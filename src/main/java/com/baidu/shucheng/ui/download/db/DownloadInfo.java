/*
 * Holds one finished download's record for the history as plain fields with getters and setters.
 * Nothing is checked or defaulted beyond Java's own defaults: null strings and a time of 0.
 */
package com.baidu.shucheng.ui.download.db;

/**
 * A finished download in the history.
 */
public class DownloadInfo {

    /**
     * DownloadHistoryDetailActivity.start passes the key on as the book id, which it then uses to
     * look up the book's path.
     */
    private String key;
    /**
     * DownloadHistoryDetailActivity compares the type with "nda" to choose between episode names
     * and plain file names.
     */
    private String type;
    private String title;
    private String description;
    private String path;
    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The downloaded file or folder (the cover is looked up from it). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

package com.baidu.shucheng.ui.download.db;

/**
 * A download in the download center's queue: a book, an audio book ("nda": its items are
 * episodes), a chapter book ("ndc": items are chapters fetched in segments) or a cloud file
 * ("cloud"). Its items are fetched by TaskManager; when all are done it moves to the history.
 */
public class DownloadTask {

    public static final String STATUS_WAITING = "等待下载";
    public static final String STATUS_RUNNING = "正在下载";
    public static final String STATUS_FAILED = "下载失败";
    public static final String STATUS_SUCCESS = "下载成功";
    public static final String STATUS_PAUSED = "暂停下载";
    public static final String STATUS_NONE = "不在下载中心";

    private long id;
    private String key;
    private String type;
    private String source;
    private String title;
    private String imageUrl;
    private String secondaryText;
    private String statusText = STATUS_WAITING;
    private String path;
    private String fsId;
    private int progress;
    private int total;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The book id (or cloud file id) that names the task. */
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** The folder (or file) the items are saved under; the history opens it. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFsId() {
        return fsId;
    }

    public void setFsId(String fsId) {
        this.fsId = fsId;
    }

    /** Items done. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Items in all. */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The id of what the task fetches (= its key; the episode lists of audio books look tasks up by it). */
    public String getChapterId() {
        return key;
    }

    /** = getStatusText. */
    public String getStatus() {
        return statusText;
    }

    /** = getTotal. */
    public int getTotalSize() {
        return total;
    }

    /** = getProgress. */
    public int getDownloadedSize() {
        return progress;
    }
}

package com.baidu.shucheng.ui.download.db;

import java.util.ArrayList;
import java.util.List;

/**
 * One file of a task (an episode, a chapter, the file itself), saved to its path.
 */
public class DownloadItem {

    public static final int STATE_WAITING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_FAILED = 2;

    private long taskId;
    private int index;
    private String url;
    private String path;
    private int state;
    private List<DownloadSegment> segments = new ArrayList<>();

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Names the item among all queued ones: task id and index. */
    public String getKey() {
        return taskId + "_" + index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The segments of an "ndc" item, handed to DownloadManager.addTask with it. */
    public List<DownloadSegment> getSegments() {
        return segments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadItem && ((DownloadItem) o).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}

/*
 * Holds one segment of an item: the task and item it belongs to, its place among that item's
 * segments, its url and its state. It has plain getters and setters only.
 */
package com.baidu.shucheng.ui.download.db;

/**
 * A part of an "ndc" item: fetched on its own, appended to the item's file in segment order.
 */
public class DownloadSegment {

    private long taskId;
    private int index;
    private int segment;
    private String url;
    private int state;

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

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    /**
     * Extends the item key with the segment number, so task 7, item 2, segment 0 gives "7_2_0".
     * TaskManager frees scheduler keys by it and names a missing segment by it.
     */
    public String getKey() {
        return taskId + "_" + index + "_" + segment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

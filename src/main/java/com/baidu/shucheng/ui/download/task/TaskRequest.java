package com.baidu.shucheng.ui.download.task;

/**
 * What TaskManager needs to know of the task a batch of items belongs to.
 */
public class TaskRequest {

    private long taskId;
    private String type;
    private String source;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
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
}

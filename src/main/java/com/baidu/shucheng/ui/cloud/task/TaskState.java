package com.baidu.shucheng.ui.cloud.task;

/** The state of the transfer of one cloud path ("等待", "下载中", "上传中", "已完成", "失败"). */
public class TaskState {

    public final String path;
    public final String state;

    public TaskState(String path, String state) {
        this.path = path;
        this.state = state;
    }
}

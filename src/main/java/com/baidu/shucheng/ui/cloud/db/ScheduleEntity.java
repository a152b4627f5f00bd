package com.baidu.shucheng.ui.cloud.db;

/** A row of the transfer list: a task seen by the schedule screen (id = its cloud path). */
public class ScheduleEntity extends TaskRecord {

    public ScheduleEntity(String path, String type, String localPath, String state) {
        super(path, type, localPath, state);
    }

    public String getId() {
        return getPath();
    }

    public String getStatus() {
        return getState();
    }
}

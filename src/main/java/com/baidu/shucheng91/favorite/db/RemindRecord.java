package com.baidu.shucheng91.favorite.db;

/** A book's free-period reminder for a user: its time, type and whether it was shown (notify state 1). */
public class RemindRecord {
    private String remindTime;
    private int remindType;
    private int notifyState;

    public String getRemindTime() {
        return remindTime;
    }

    public int getRemindType() {
        return remindType;
    }

    public int getNotifyState() {
        return notifyState;
    }

    void setNotifyState(int notifyState) {
        this.notifyState = notifyState;
    }
}

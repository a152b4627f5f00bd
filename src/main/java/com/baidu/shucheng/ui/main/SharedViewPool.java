package com.baidu.shucheng.ui.main;

import android.support.v7.widget.RecyclerView;

/**
 * One RecyclerView pool shared by lists of the same rows (the rankings' condition lists).
 */
public class SharedViewPool extends RecyclerView.RecycledViewPool {
    private static final SharedViewPool instance = new SharedViewPool();

    public static SharedViewPool getInstance() {
        return instance;
    }
}

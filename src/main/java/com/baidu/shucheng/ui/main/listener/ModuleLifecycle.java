package com.baidu.shucheng.ui.main.listener;

import android.support.v7.widget.RecyclerView;

/** A card that follows its page's lifecycle and the scrolling of its own list. */
public interface ModuleLifecycle {

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}

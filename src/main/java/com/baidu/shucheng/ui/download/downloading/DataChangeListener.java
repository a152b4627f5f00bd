package com.baidu.shucheng.ui.download.downloading;

/**
 * Told by a download list's rows when a row's action has finished (its buttons may unlock).
 */
public interface DataChangeListener {
    void onStateChanged();

    default void onDataChanged() {
        onStateChanged();
    }
}

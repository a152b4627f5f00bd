package com.baidu.shucheng91.common.view;

/**
 * Hears a RefreshListLayout: its header refresh, and the header's state while it is pulled.
 */
public interface RefreshListListener {

    void onRefresh();

    /** The header's state: RefreshGroup.STATE_*. */
    void onRefreshProgress(int viewMode);
}

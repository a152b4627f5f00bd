package com.baidu.shucheng91.zone.style;

/**
 * Told when a form's next page has loaded (or failed: the pager no longer loading). The more
 * members are the form view's calls on its style view's more bar.
 */
public interface StyleDataListener {
    void onDataLoaded(ListPager pager);

    default void onMore(ListPager pager) {
    }

    default void onMore(boolean more) {
    }

    default void setListPager(ListPager pager) {
        onDataLoaded(pager);
    }

    default void setHasMore(boolean hasMore) {
    }

    default void setMoreEnabled(boolean enabled) {
    }

    default void setMoreData(Object data) {
    }
}

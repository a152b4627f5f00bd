package com.baidu.shucheng91.zone.style.view;

import com.baidu.shucheng91.zone.style.ListPager;

/**
 * The style layout's load-more: a form hands it its pager (the layout's footer loads the next
 * page while scrolling) or switches it off.
 */
public interface StyleClickHandler {
    void setListPager(ListPager pager);

    void setMoreEnabled(boolean enabled);

    default void setHasMore(boolean hasMore) {
        setMoreEnabled(hasMore);
    }

    default void setMoreData(Object data) {
        setListPager(data instanceof ListPager ? (ListPager) data : null);
    }

    default void onLayoutMore(ListPager pager) {
        setListPager(pager);
    }

    default void onLayoutMore(boolean more) {
        setMoreEnabled(more);
    }
}

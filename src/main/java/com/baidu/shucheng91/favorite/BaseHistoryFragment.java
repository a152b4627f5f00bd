package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.controller.PageController;

/**
 * The reading-history page of the favourites screen: it lists the books read and shows an empty
 * hint when there are none.
 */
public abstract class BaseHistoryFragment extends PageController {

    /** Loads the history again and shows it. */
    public void refreshList() {
    }

    /** Shows or hides the empty hint for the current list. */
    public void updateEmptyView() {
    }

    @Override
    public void refresh() {
        refreshList();
    }
}

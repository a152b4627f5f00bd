/*
 * Runs on the main thread and rebuilds the grid from the current page each time a message arrives,
 * whether the loader or a page button sent it. It clamps the page, copies that page's slice of all
 * loaded items into backgrounds and sets a fresh adapter.
 */
package com.nd.android.pandareader.setting.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.nd.android.pandareader.R;

import java.util.Arrays;

/**
 * Shows the screen's current page of backgrounds: the grid replaces the progress sign once the
 * loader is done, and each page turn shows the page again.
 */
class BackgroundHandler extends Handler {

    static final int MSG_LOADED = 0;
    static final int PAGE_SIZE = 9;

    private final BackgroundManager manager;

    BackgroundHandler(BackgroundManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    static int pageCount(BackgroundManager manager) {
        int count = manager.backgroundItems == null ? 0 : manager.backgroundItems.length;
        // Ceiling division with a floor of one page: 0 items give 1 page, 9 give 1, 10 give 2.
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @Override
    public void handleMessage(Message msg) {
        // Until the loader has stored its items, nothing is drawn.
        if (manager.isFinishing() || manager.backgroundItems == null) {
            return;
        }
        int pages = pageCount(manager);
        // Example: page 5 with 20 items (3 pages) is clamped to 3, so from is 18 and to is 20.
        manager.page = Math.max(1, Math.min(manager.page, pages));
        int from = (manager.page - 1) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, manager.backgroundItems.length);
        manager.backgrounds = Arrays.copyOfRange(manager.backgroundItems, from, to);
        // The selection is reset because grid positions now refer to the new page.
        manager.selectedIndex = -1;

        GridView grid = (GridView) manager.findViewById(R.id.colorscheme_grid);
        grid.setAdapter(new BackgroundAdapter(manager, manager.backgrounds));
        grid.setOnItemClickListener(manager.itemClickListener);
        grid.setVisibility(View.VISIBLE);
        manager.findViewById(R.id.progress_large).setVisibility(View.GONE);
        manager.findViewById(R.id.prev_page).setEnabled(manager.page > 1);
        manager.findViewById(R.id.next_page).setEnabled(manager.page < pages);
    }
}

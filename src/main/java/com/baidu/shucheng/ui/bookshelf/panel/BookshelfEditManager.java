package com.baidu.shucheng.ui.bookshelf.panel;

import com.baidu.shucheng.ui.bookshelf.drag.DragState;

import java.io.File;

/**
 * The shelf's edit mode: screens that change the picked books (a new cover...) ask it to refresh
 * the edit bar; the showing shelf listens.
 */
public class BookshelfEditManager {
    private static final BookshelfEditManager instance = new BookshelfEditManager();
    private Runnable onRefresh;

    public static BookshelfEditManager getInstance() {
        return instance;
    }

    public void setOnRefreshListener(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void refresh() {
        if (onRefresh != null) {
            onRefresh.run();
        }
    }

    /** A shelf item is being dragged: taps wait. */
    public boolean isBusy() {
        return DragState.getInstance().isDragging();
    }

    /** Opens the folder on the shelf. */
    public void enterFolder(File folder) {
        ShelfPanelController.getInstance().show(folder);
    }

    public void closeFolder() {
        ShelfPanelController.getInstance().hide();
    }
}

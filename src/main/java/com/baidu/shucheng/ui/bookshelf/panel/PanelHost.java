package com.baidu.shucheng.ui.bookshelf.panel;

import com.baidu.shucheng.ui.bookshelf.DragGridView;

import java.io.File;
import java.util.List;

/** The screen that holds the shelf's panel (an open folder) and its edit mode. */
public interface PanelHost {
    DragGridView getGridView();

    void onSelectionChanged(boolean changed, boolean all);

    void updateSelectAllText();

    void refreshAdapter();

    List<File> getSelectedFiles();

    boolean supportsDrag();

    void onWaitingChanged(boolean waiting);

    /** The shelf's top folder. */
    File getCurrentFolder();
}

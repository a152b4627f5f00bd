package com.baidu.shucheng.ui.bookshelf.drag;

import com.baidu.shucheng.ui.bookshelf.folder.FolderMerger;

import java.util.List;

/** The shelf's rules for dragging its items. Positions index the shelf's files. */
public interface DragProcess {
    boolean canDrag(int position);

    /** The item at from was dropped at to. */
    void onSwap(int from, int to);

    boolean canMerge(int from, int to);

    /** Puts the items at from and to into one folder; returns the new paths. */
    List<String> onMerge(int from, int to);

    FolderMerger createMerger();

    String getRootPath();
}

package com.baidu.shucheng.ui.bookshelf.drag;

import android.app.Activity;

import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.bookshelf.folder.FolderMerger;

import java.io.File;
import java.util.List;

/** Drag rules with the shelf's merge of two books into a folder. */
public abstract class SimpleDragProcess implements DragProcess {

    /** Two different books (not folders) can be merged into a new folder. */
    protected boolean canMergeFiles(Activity activity, File file, File target) {
        return activity != null && file != null && target != null && !file.equals(target)
                && file.isFile() && target.isFile();
    }

    /**
     * Moves the book at from and the one at to into a new folder under root, which takes the place
     * of the target in the list; returns the books' new paths (empty when nothing moved).
     */
    protected List<String> mergeFiles(Activity activity, String root, List<File> files, List<File> items, int from, int to) {
        return new FolderMerger(activity, null).merge(root, files, from, to);
    }

    protected FolderMerger buildMerger(Activity activity, DragGridView gridView) {
        return new FolderMerger(activity, gridView);
    }
}

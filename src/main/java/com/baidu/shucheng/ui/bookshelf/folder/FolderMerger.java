package com.baidu.shucheng.ui.bookshelf.folder;

import android.app.Activity;

import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.util.file.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Puts two shelf books into a new folder (a drag of one book onto another). */
public class FolderMerger {
    private final Activity activity;
    private final DragGridView gridView;

    public FolderMerger(Activity activity, DragGridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
    }

    /**
     * Moves the books at from and to into a new folder under root; the folder takes the target's
     * place in files. Returns the books' new paths.
     */
    public List<String> merge(String root, List<File> files, int from, int to) {
        List<String> moved = new ArrayList<>();
        if (from < 0 || to < 0 || from >= files.size() || to >= files.size()) {
            return moved;
        }
        File target = files.get(to);
        File dragged = files.get(from);
        File folder = new File(PathUtils.getUniquePath(root + File.separator + activity.getString(R.string.shelf_new_folder)));
        if (!folder.mkdirs()) {
            return moved;
        }
        for (File file : new File[]{target, dragged}) {
            File dest = new File(folder, file.getName());
            if (BookNames.moveFile(file, dest, null)) {
                moved.add(dest.getAbsolutePath());
            } else {
                if (!moved.isEmpty()) {
                    BookNames.moveFile(new File(moved.get(0)), target, null);
                }
                folder.delete();
                return new ArrayList<>();
            }
        }
        files.set(to, folder);
        files.remove(dragged);
        if (gridView != null) {
            gridView.relayout();
        }
        return moved;
    }
}

/*
 * Moves every file selected on the bookshelf into the folder at path. Progress is shown through
 * MoveCallback first, then the work runs inside ThreadUtils.execute. Each file is handed to
 * BookNames.moveFile along with a list of three data helpers. BookNames.onFileMoved is called for
 * every selected file, whether or not it was moved.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.text.TextUtils;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.util.file.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileMover {

    /**
     * showProgress runs on the calling thread before the task is queued. onMoveFinished is called
     * from inside the task after the last file, and no failure is reported back.
     */
    static void moveFiles(final String path, MoveCallback callback) {
        callback.showProgress();
        ThreadUtils.execute(() -> {
            List editables = new ArrayList<>();
            editables.add(new CacheLoader());
            editables.add(new BookMarkDao());
            editables.add(new FavoriteListItem());
            // Copies the current selection so the loop walks a fixed list.
            List<File> files = new ArrayList<>(BookshelfManager.getInstance().getSelectedFiles());
            for (int i = 0, size = files.size(); i < size; i++) {
                File file = files.get(i);
                // Files already in the target folder are not moved again
                if (!TextUtils.equals(path, file.getParent())) {
                    // The destination is path joined with the file's own name, passed through
                    // PathUtils.resolveFile.
                    File destination = PathUtils.resolveFile(path + File.separator + file.getName());
                    BookNames.moveFile(file, destination, editables);
                }
                BookNames.onFileMoved(file);
            }
            callback.onMoveFinished();
        });
    }
}

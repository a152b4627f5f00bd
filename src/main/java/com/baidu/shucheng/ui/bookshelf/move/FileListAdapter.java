/*
 * Lists the move target folder. setDirectory reads its subfolders in sorted order and leaves out
 * any folder among the shelf's selected files. The adapter puts two fixed rows, both bound to the
 * folder itself, before those subfolders. Each subfolder row is bound with at most four of its
 * files' paths.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The move screen's list: the current folder (type 0), the new-folder row (type 1), then the
 * folders in it (type 2) that are not themselves being moved.
 */
class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    private File directory;
    private final List<File> folders = new ArrayList<>();

    void setDirectory(File directory) {
        this.directory = directory;
        folders.clear();
        File[] files = directory.listFiles(BookShelfDao.getBookFileFilter());
        // An unreadable directory leaves the list at just the two fixed rows.
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        List<File> selected = BookshelfManager.getInstance().getSelectedFiles();
        for (File file : files) {
            if (file.isDirectory() && !selected.contains(file)) {
                folders.add(file);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are their own view types; every later position is type 2.
        return position < 2 ? position : 2;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (position < 2) {
            holder.bind(directory, Collections.emptyList());
            return;
        }
        // Folder rows start after the two fixed rows, so position 5 shows folders index 3.
        File folder = folders.get(position - 2);
        List<String> children = new ArrayList<>();
        String[] names = folder.list(BookShelfDao.fileFilter);
        if (names != null) {
            Arrays.sort(names);
            // Only the first four names in sorted order are passed to the row.
            for (int i = 0; i < names.length && i < 4; i++) {
                children.add(new File(folder, names[i]).getAbsolutePath());
            }
        }
        holder.bind(folder, children);
    }

    @Override
    public int getItemCount() {
        // Before setDirectory is called nothing shows, not even the fixed rows.
        return directory == null ? 0 : folders.size() + 2;
    }
}

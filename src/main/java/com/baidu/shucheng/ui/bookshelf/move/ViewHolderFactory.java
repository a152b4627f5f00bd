/*
 * Builds the move list's row holder for a view type: 0 inflates the path header, 1 the new-folder
 * row, and 2 a folder row. Each is inflated with parent's context but not attached to parent, and
 * any other type yields null.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.nd.android.pandareader.R;

public class ViewHolderFactory {

    static FileViewHolder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_move_folder_header, parent, false));
            case 1:
                return new NewFolderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_move_new_folder, parent, false));
            case 2:
                return new FileItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_move_folder, parent, false));
        }
        return null;
    }

}

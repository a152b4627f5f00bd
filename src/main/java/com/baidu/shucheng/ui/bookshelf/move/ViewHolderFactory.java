package com.baidu.shucheng.ui.bookshelf.move;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class ViewHolderFactory {

    /**
     * 0 is the current-folder header, 1 the new-folder row and 2 a folder entry. Any other type
     * returns null.
     */
    static FileViewHolder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2131427729, parent, false));
            case 1:
                return new NewFolderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2131427731, parent, false));
            case 2:
                return new FileItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2131427730, parent, false));
        }
        return null;
    }

}

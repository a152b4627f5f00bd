package com.baidu.shucheng.ui.bookshelf.move;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.List;

/** A row of the move screen's list, bound to a folder and the first files in it. */
abstract class FileViewHolder extends RecyclerView.ViewHolder {

    FileViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(File file, List<String> files);
}

package com.baidu.shucheng.ui.bookshelf.move;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng91.ApplicationInit;

import java.io.File;
import java.util.List;

class FolderViewHolder extends FileViewHolder {

    private TextView pathView;

    FolderViewHolder(View itemView) {
        super(itemView);
        pathView = itemView.findViewById(2131299537);
    }

    @Override
    void bind(File file, List<String> thumbnails) {
        // Paths under the root are shown relative to it, e.g. root "/sd/books" and "/sd/books/a/b"
        // give "/a/b". This assumes the path starts with the root.
        String path = file.getAbsolutePath();
        if (TextUtils.equals(BookshelfConfig.rootPath, path)) {
            pathView.setText(2131625566);
        } else {
            pathView.setText(ApplicationInit.baseContext.getString(2131625563,
                    path.substring(BookshelfConfig.rootPath.length())));
        }
    }
}

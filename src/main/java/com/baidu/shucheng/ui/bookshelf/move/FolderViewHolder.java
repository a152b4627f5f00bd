/*
 * Header row of the move list that shows where the current folder sits under the bookshelf root.
 * The root itself shows a fixed label. Any other folder shows its path with the root prefix cut
 * off, inside the move_folder_path string; for example, root "/shelf" and folder "/shelf/a/b" give
 * "/a/b".
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.List;

class FolderViewHolder extends FileViewHolder {

    private TextView pathView;

    FolderViewHolder(View itemView) {
        super(itemView);
        pathView = itemView.findViewById(R.id.move_folder_path);
    }

    @Override
    void bind(File file, List<String> thumbnails) {
        String path = file.getAbsolutePath();
        if (TextUtils.equals(BookshelfConfig.rootPath, path)) {
            pathView.setText(R.string.move_shelf_root);
        } else {
            // Expects the folder to lie under BookshelfConfig.rootPath, because the substring only
            // drops the first rootPath.length() characters.
            pathView.setText(ApplicationInit.baseContext.getString(R.string.move_folder_path,
                    path.substring(BookshelfConfig.rootPath.length())));
        }
    }
}

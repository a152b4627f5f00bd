/*
 * Renders one sub-folder row in the move screen. The row shows up to four thumbnails from the
 * paths passed to bind, the folder's display name, and a count of its entries that pass
 * BookShelfDao.fileFilter. Thumbnails are sized once in the constructor to the bookshelf cover
 * size and refilled on every bind. Tapping the row opens a new MoveActivity for that folder, so
 * each folder level of the chain gets its own screen.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.BookShelfImageView;
import com.baidu.shucheng91.bookshelf.FileTag;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.List;

class FileItemViewHolder extends FileViewHolder {

    private BookShelfImageView thumbnail1;
    private BookShelfImageView thumbnail2;
    private BookShelfImageView thumbnail3;
    private BookShelfImageView thumbnail4;
    private TextView nameView;
    private TextView countView;

    FileItemViewHolder(View itemView) {
        super(itemView);
        thumbnail1 = itemView.findViewById(R.id.move_thumb_1);
        setThumbnailSize(thumbnail1);
        thumbnail2 = itemView.findViewById(R.id.move_thumb_2);
        setThumbnailSize(thumbnail2);
        thumbnail3 = itemView.findViewById(R.id.move_thumb_3);
        setThumbnailSize(thumbnail3);
        thumbnail4 = itemView.findViewById(R.id.move_thumb_4);
        setThumbnailSize(thumbnail4);
        nameView = itemView.findViewById(R.id.move_folder_name);
        countView = itemView.findViewById(R.id.move_folder_count);
    }

    /**
     * All four thumbnails take BookshelfConfig.coverWidth and coverHeight, so the previews match
     * the size of bookshelf covers.
     */
    private void setThumbnailSize(BookShelfImageView imageView) {
        imageView.setWidthAndHeight(BookshelfConfig.coverWidth, BookshelfConfig.coverHeight);
    }

    @Override
    void bind(final File file, List<String> files) {
        // Slot n shows files.get(n) only when the list has more than n entries. For example, with
        // two paths, slots 3 and 4 get null and are hidden; entries beyond the fourth are ignored.
        bindThumbnail(thumbnail1, files.size() > 0 ? files.get(0) : null);
        bindThumbnail(thumbnail2, files.size() > 1 ? files.get(1) : null);
        bindThumbnail(thumbnail3, files.size() > 2 ? files.get(2) : null);
        bindThumbnail(thumbnail4, files.size() > 3 ? files.get(3) : null);
        nameView.setText(BookNames.getDisplayName(file.getAbsolutePath()));
        // File.list returns null when the folder cannot be listed, and that case is shown as a
        // count of 0.
        String[] children = file.list(BookShelfDao.fileFilter);
        countView.setText(itemView.getContext().getString(R.string.move_folder_count, children == null ? 0 : children.length));
        itemView.setOnClickListener(v -> {
            // Taps closer together than the 300 passed to isClickAllowed are dropped, so a quick
            // double tap does not open two screens.
            if (!Utils.isClickAllowed(300)) {
                return;
            }
            MoveActivity.start(itemView.getContext(), file.getAbsolutePath());
        });
    }

    private void bindThumbnail(BookShelfImageView imageView, String path) {
        // Empty or null paths hide the view with INVISIBLE rather than GONE, so the remaining
        // slots keep their positions.
        if (TextUtils.isEmpty(path)) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        File file = new File(path);
        Object tag = imageView.getTag();
        // A FileTag already on a recycled view is updated in place; only a view without one gets a
        // new FileTag(0, file).
        if (tag instanceof FileTag) {
            ((FileTag) tag).setFile(file);
        } else {
            imageView.setTag(new FileTag(0, file));
        }
        // Sub-folders show the fixed folder drawable, while files go through setFilePath and
        // loadImage to fetch their cover.
        if (file.isDirectory()) {
            imageView.setImageResource(R.drawable.shelf_folder);
        } else {
            imageView.setFilePath(path, false);
            imageView.loadImage();
        }
    }

}

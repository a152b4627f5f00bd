package com.baidu.shucheng.ui.bookshelf.item;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.shucheng91.bookshelf.BookShelfImageView;

import java.util.List;

/** Loads a cover view's covers off the main thread and hands each to the view on it. */
class CoverLoadTask {

    void load(final BookShelfImageView imageView) {
        if (imageView.isCombined()) {
            List<String> paths = imageView.getFilesPathList();
            for (int i = 0; i < paths.size(); i++) {
                deliver(imageView, imageView.getFilePath(), paths.get(i), i);
            }
        } else {
            deliver(imageView, imageView.getFilePath(), imageView.getFilePath(), BookShelfImageView.SINGLE);
        }
    }

    private void deliver(final BookShelfImageView imageView, final String viewPath, String path, final int position) {
        final Bitmap bitmap = BookShelfCoverCache.getCover(path);
        final Pair<Bitmap, Boolean> pair = BookShelfCoverCache.getCached(path);
        final boolean isDefault = pair != null && pair.second;
        imageView.post(() -> {
            // the view may show another file by now
            if (TextUtils.equals(imageView.getFilePath(), viewPath)) {
                imageView.getBitmapSetCallBack().onBitmapSet(bitmap, isDefault, position);
            }
        });
    }
}

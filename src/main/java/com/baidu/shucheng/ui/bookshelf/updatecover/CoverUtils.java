package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.pullover.DrawablePullover;

import java.io.File;

class CoverUtils {

    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The grid type of a cover: the book's own cover (the update toggle, 3, when it has a chosen
     * cover), a custom cover, the add placeholder, or one of the app's covers.
     */
    static int viewType(String name, boolean defaultEnabled) {
        if (TextUtils.equals(name, CoverConfig.COVER_DEFAULT)) {
            return defaultEnabled ? CoverConfig.VIEW_TYPE_DEFAULT : 3;
        }
        if (TextUtils.equals(name, CoverConfig.COVER_CUSTOM)) {
            return CoverConfig.VIEW_TYPE_ADD;
        }
        if (name != null && name.startsWith(CoverConfig.COVER_CUSTOM)) {
            return CoverConfig.VIEW_TYPE_CUSTOM;
        }
        return CoverConfig.VIEW_TYPE_COVER;
    }

    /**
     * Fetches the book's recorded cover (on a worker thread) and keeps it as the book's cover. A
     * book with no cover address, or a failed fetch, reports onFailure.
     */
    static void download(final File book, final DownloadCallback callback) {
        ThreadUtils.execute(() -> {
            String url = BookShelfDao.findCoverUrl(book.getAbsolutePath());
            Drawable drawable = TextUtils.isEmpty(url) ? null : new DrawablePullover().loadDrawable(url);
            Bitmap bitmap = drawable == null ? null : DrawableUtils.toBitmap(drawable);
            if (bitmap == null) {
                callback.onFailure();
                return;
            }
            CoverImageLoader.getInstance().putBitmap(book.getAbsolutePath(), bitmap, true);
            callback.onSuccess();
        });
    }
}

package com.baidu.shucheng.ui.bookshelf;

import android.text.TextUtils;

import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;

/** Puts files found in the books folder on the shelf. */
public class ShelfBookAdder {

    /** Records the file (unless recorded); an auto import gives it the last place in the order. */
    public static void add(ShelfAddRequest request) {
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }
        if (request.isAutoImport()) {
            BookShelfDao.addRecord(request.getPath(), System.currentTimeMillis(), BookshelfUtil.getShelfIndex());
        } else {
            BookShelfDao.addRecord(request.getPath(), System.currentTimeMillis(), 0);
        }
    }
}

/*
 * Holds the context for one shelf item and lets subclasses expose their cover view, which is null
 * by default.
 */
package com.baidu.shucheng.ui.bookshelf.item;

import android.content.Context;

import com.baidu.shucheng91.bookshelf.BookShelfImageView;

public abstract class BookShelfItemBase {
    protected Context context;

    public BookShelfItemBase(Context context) {
        this.context = context;
    }

    public BookShelfImageView getImageView() {
        return null;
    }
}

package com.baidu.shucheng91.bookread.text;

import android.app.Activity;

import com.baidu.shucheng91.common.image.NetRequest;

/**
 * Whether the reader's shelf guide is up for a book; the reader shows and dismisses it.
 */
public class ShelfGuideHelper {
    private final Activity activity;
    private final NetRequest request;
    private final String bookId;
    private boolean showing;

    public ShelfGuideHelper(Activity activity, NetRequest request, String bookId) {
        this.activity = activity;
        this.request = request;
        this.bookId = bookId;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        showing = true;
    }

    public void dismiss() {
        showing = false;
    }
}

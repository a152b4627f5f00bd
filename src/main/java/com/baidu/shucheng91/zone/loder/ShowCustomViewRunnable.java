package com.baidu.shucheng91.zone.loder;

import android.view.View;

/** Shows the custom chapter-count view of the batch-buy pop-up over its option list. */
class ShowCustomViewRunnable implements Runnable {

    final ChapterOptionClickListener listener;
    final View customView;

    ShowCustomViewRunnable(ChapterOptionClickListener listener, View customView) {
        this.listener = listener;
        this.customView = customView;
    }

    @Override
    public void run() {
        listener.popup.showCustomView(customView, listener.parentContentView, listener.parentView);
    }
}

package com.baidu.shucheng.setting.popupmenu;

/**
 * Run after the idea list jumped to keep its first note in view: paging on scroll, held off during
 * the jump, is allowed again.
 */
class ScrollToEndRunnable implements Runnable {
    private final CommentNextPageCallback callback;

    ScrollToEndRunnable(CommentNextPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.popupMenu.hasMore = true;
    }
}

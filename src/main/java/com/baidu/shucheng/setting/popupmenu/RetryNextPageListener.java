/*
 * Retries a failed later page when the footer is tapped, resending the exact page number the
 * failed callback asked for. It sets loadBlocked, which stops the scroll listener from starting
 * loads, and removes itself from the footer before loading.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.shucheng91.R;

class RetryNextPageListener implements View.OnClickListener {
    final CommentNextPageCallback callback;

    RetryNextPageListener(CommentNextPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.popupMenu.loadBlocked = true;
        callback.popupMenu.footerView.setText(R.string.loading);
        callback.popupMenu.footerView.setOnClickListener(null);
        callback.popupMenu.loadPage(callback.bookId, callback.chapterId, callback.chapterIds, callback.pageIndex);
    }
}

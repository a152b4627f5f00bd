/*
 * Retries a failed first-page load when the error status view is tapped. It shows the loading text
 * and removes itself so further taps do not resend while the request is pending. It then repeats
 * the request with the failed callback's NetRequest and ids.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.shucheng91.R;

class RetryFirstPageListener implements View.OnClickListener {
    final CommentFirstPageCallback callback;

    RetryFirstPageListener(CommentFirstPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.popupMenu.statusView.setText(R.string.loading);
        callback.popupMenu.statusView.setOnClickListener(null);
        callback.popupMenu.loadFirstPage(callback.request, callback.bookId, callback.chapterId, callback.chapterIds);
    }
}

/*
 * Retries a failed first-page request when the status text is tapped, using the requester, book
 * and chapter kept in the failed callback.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.shucheng91.R;

class FirstPageRetryListener implements View.OnClickListener {
    final FirstPageCallback callback;

    FirstPageRetryListener(final FirstPageCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        this.callback.owner.statusView.setText(R.string.net_resource_empty);
        // Removed before the new request, so further taps do nothing until another failure
        // installs a new listener.
        this.callback.owner.statusView.setOnClickListener(null);
        callback.owner.requestFirstPage(callback.netRequest, callback.bookId, callback.chapterId);
    }
}

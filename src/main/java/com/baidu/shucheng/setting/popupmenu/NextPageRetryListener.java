/*
 * Retries a failed next page when the footer is tapped, asking again for the page number stored in
 * the failed callback.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.shucheng91.R;

class NextPageRetryListener implements View.OnClickListener {
    final NextPageCallback callback;

    NextPageRetryListener(NextPageCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Blocks the scroll-triggered loads in onScrolled, so only this retry's request goes out.
        this.callback.owner.nextPageBlocked = true;
        this.callback.owner.footerView.setText(R.string.net_resource_empty);
        this.callback.owner.footerView.setOnClickListener(null);
        callback.owner.requestPage(callback.bookId, callback.chapterId, callback.page);
    }
}

/*
 * Handles taps on the chapter download container and the top download button of a ChapterBuyPopup.
 * A tap is debounced, forwarded to ROChapterActivity as a "download" menu event and logged. It
 * then calls startDownload directly when FavoriteManager reports the book as collected, and
 * otherwise goes through AccountManager.checkLogin, whose LoginCallback calls startDownload again
 * after login. startDownload picks one of four outcomes: batch buy for CM read sources, the
 * download page when the book already has one of the two download statuses, a queued toast when
 * ChapterDownloadManager is already downloading it, or popup.requestDownload.
 */
package com.baidu.shucheng91.zone.loder;

import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.novelzone.ChapterDownloadManager;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;

import cn.computron.stat.Analytics;
import com.nd.android.pandareader.R;

class BuyButtonClickListener implements View.OnClickListener {

    /**
     * Shared with LoginCallback, which reads popup.activity to start the login screen.
     */
    final ChapterBuyPopup popup;

    BuyButtonClickListener(ChapterBuyPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.chapter_download_container || id == R.id.web_top_button) {
            // Repeat taps are filtered by Utils.canClick, keyed on this view's hash with a 1000
            // window; when it returns false the tap is dropped before any event is logged.
            if (!Utils.canClick(v.hashCode(), 1000)) {
                return;
            }
            if (popup.activity instanceof ROChapterActivity) {
                ((ROChapterActivity) popup.activity).onMenuClick("download");
            }
            Analytics.onEvent(v.getContext(), "catalog_batchBuyBtn_click");
            // The flag named login holds FavoriteManager.isCollected for the book, not an account
            // state; when it is true the login check is skipped entirely.
            boolean login = FavoriteManager.isCollected(popup.bookId);
            if (login) {
                startDownload();
                return;
            }
            // The callback holds this listener so that a successful login resumes at startDownload
            // on the same popup.
            AccountManager.getInstance().checkLogin(popup.activity, new LoginCallback(BuyButtonClickListener.this));
        }
    }

    /**
     * Package-visible so LoginCallback can call it after login; it reads only popup fields, so it
     * behaves the same from either caller.
     */
    final void startDownload() {
        if (popup.isCmRead) {
            if (popup.activity instanceof ROChapterActivity) {
                ((ROChapterActivity) popup.activity).startBatchBuy();
            }
            return;
        }
        // The same pair of fixed status strings is compared throughout ChapterBuyPopup; a match on
        // either one opens the download page instead of starting a new download.
        if (TextUtils.equals(DownloadStatusUtils.getStatus(popup.bookId), "\u6b63\u5728\u4e0b\u8f7d")
                || TextUtils.equals(DownloadStatusUtils.getStatus(popup.bookId), "\u7b49\u5f85\u4e0b\u8f7d")) {
            DownloadStatusUtils.openDownloadPage(popup.activity);
        } else {
            // Despite its name, isAllPay is true when ChapterDownloadManager already has this book
            // in progress, and then only a queued toast is shown.
            boolean isAllPay = ChapterDownloadManager.getInstance().isDownloading(popup.bookId);
            if (isAllPay) {
                ToastUtil.show(R.string.book_detail_download_queued);
            } else {
                popup.requestDownload();
            }
        }
    }
}

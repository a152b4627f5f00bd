/*
 * Payment callback for one book in the discount card: a successful payment flips that book's
 * button to the selected read label, and a buy request opens a download dialog for the book. The
 * holder's click handler chooses read or buy by comparing the button text with the read label, so
 * the text set here decides what the next tap does.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayDiscountBean;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.nd.android.pandareader.R;

class BuyCallback extends BaseBuyPayment.PaymentCallback {
    final TodayDiscountViewHolder holder;
    final TextView buyButton;
    final BookShelfTodayDiscountBean.BookListBean bean;

    BuyCallback(TodayDiscountViewHolder holder, TextView buyButton, BookShelfTodayDiscountBean.BookListBean bean) {
        this.holder = holder;
        this.buyButton = buyButton;
        this.bean = bean;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onChapterBought(String bookId, int chapterCount) {

    }

    @Override
    public void onPaySuccess(String resultMsg) {
        buyButton.setText(R.string.file_label_read);
        buyButton.setSelected(true);
    }

    @Override
    public void onBuyRequest(String message) {
        Activity activity = (Activity) holder.getContext();
        if (activity != null) {
            // Replaces the holder's dialog field, so the holder keeps a reference to the newest
            // dialog.
            holder.downloadDialog = new BookDownloadDialog();
            holder.downloadDialog.show(activity, bean.getBookid(), bean.getBookname());
        }
    }
}

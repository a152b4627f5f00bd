/*
 * Starts a receive request for one book when its button is tapped and handles the answer in
 * PullCallback. The loading sign goes up before the request and comes down in both onPulled and
 * onError. A received book, whether new or already owned, is marked on the ReceiveBookView; a new
 * one also opens the gift dialog built from the book's cover, name and author.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.View;

import com.baidu.netprotocol.GiftAssetsBean;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;
import com.google.gson.Gson;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.modularize.bean.ReceiveBookBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.ArrayList;

/** The receive button of a book on the free-book card: asks the service to give the book to the user. */
class BookReceiveListener implements View.OnClickListener {

    final ReceiveBookView bookView;
    final ReceiveBookBean.DataBean book;

    BookReceiveListener(ReceiveBookView bookView, ReceiveBookBean.DataBean book) {
        this.bookView = bookView;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        bookView.showLoading();
        // The tapped view travels with the callback so the answer can read string resources from
        // it.
        bookView.pullRequest.request(UrlBuilder.getReceiveBookUrl(book.getBookid()), ApiResponse.class, new PullCallback(this, v));
    }

    static class PullCallback implements com.baidu.shucheng91.common.image.PullCallback<ApiResponse> {

    final BookReceiveListener listener;
    final View clickedView;

    PullCallback(BookReceiveListener listener, View view) {
        this.listener = listener;
        this.clickedView = view;
    }

    @Override
    public void onPulled(int code, ApiResponse apiResponse, NetRequest.ResponseInfo extData) {
        // Hidden before any check so the sign never stays up, even when the screen is gone.
        listener.bookView.hideLoading();
        Context context = listener.bookView.context;
        if (context == null) {
            return;
        } else {
            if (apiResponse.getCode() == 0) {
                // 领取成功
                GiftAssetsBean bean = new GiftAssetsBean();
                bean.setShelf_type(1);
                // The shelf title takes the book view's getDurantion value as its format argument.
                String durationMinutes = listener.bookView.bookData.getDurantion();
                bean.setTitle(clickedView.getResources().getString(R.string.zaddto_book_shelf_title, durationMinutes));

                GiftAssetsBean.Items item = new GiftAssetsBean.Items();
                item.setImg(listener.book.getFrontcover());
                item.setTitle(listener.book.getBookname());
                item.setDesc(listener.book.getAuthorname());
                item.setWindow_type(GiftAssetsDialog.BOOK_TYPE);
                item.setType_value(listener.book.getBookid());

                ArrayList<GiftAssetsBean.Items> items = new ArrayList<>();
                items.add(item);
                bean.setItems(items);

                // The gift dialog gets the whole bean as one JSON string.
                String value = new Gson().toJson(bean);
                GiftAssetsDialog.start(listener.bookView.context, value);

                listener.bookView.markReceived(listener.book);
            } else if (apiResponse.getCode() == 10000) {
                // 重复领取
                ToastUtil.showToast(R.string.main_account_gift_item_has_received);

                // Marked like a new receive so the button stops offering a book the user already
                // has.
                listener.bookView.markReceived(listener.book);
            } else if (apiResponse.getCode() == 10003) {
                // 未登录
                ToastUtil.showToast(R.string.main_account_not_login);
            } else {
                // Neither this branch nor the 10003 one marks the book, so the user can try again.
                ToastUtil.showToast(R.string.main_account_get_reward_failed_tip);
            }
        }
    }

    @Override
    public void onError(int code, int error, NetRequest.ResponseInfo extData) {
        // A failed request leaves the book unmarked, as a refused one does.
        listener.bookView.hideLoading();
        ToastUtil.showToast(R.string.main_account_get_reward_failed_tip);
    }
}
}

/*
 * Binds a coupon card: title, subtitle, as many book cells as the layout holds, and one action
 * button whose text doubles as its state. While the coupon is not received, a tap goes through a
 * login check; once it is received, a tap opens the item's href. requestReceive calls the item's
 * do_api, marks the item received and rebinds the button, so the label and the tap target switch
 * together. All logging uses the fixed id "611".
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayCouponBean;
import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.SensorsHelper;
import com.baidu.shucheng.ui.common.ClickListener;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng.ui.account.AccountManager;
import com.kwad.sdk.R;
import com.nd.android.pandareader.databinding.TodayBookItemBinding;

import app.common.base.net.response.ApiResponse;

import app.common.base.net.url.UrlBuilder;

import java.util.List;

public class TodayCouponViewHolder extends BaseItemViewHolder<BookShelfTodayCouponBean> {
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionButton;
    private final ViewGroup bookListContainer;

    public TodayCouponViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.sub_title);
        actionButton = itemView.findViewById(R.id.action_button);
        bookListContainer = itemView.findViewById(R.id.book_list_container);
    }

    /**
     * The click handler casts this to Activity for the login check, so the card must sit in an
     * Activity.
     */
    final Context getContext() {
        return itemView.getContext();
    }

    private void bindButton(final BookShelfTodayCouponBean item) {
        // The label is the only state the click handler reads, so it is set from is_receive on
        // every bind.
        boolean isReceive = item.isIs_receive();
        if (isReceive) {
            actionButton.setText(2131625869);
        } else {
            actionButton.setText(2131624216);
        }
        actionButton.setOnClickListener(v -> {
            // Compares with the same not-received string set above; any other text, including the
            // received label, takes the href branch.
            if (actionButton.getText().equals(getContext().getResources().getString(2131624216))) {
                // The receive path logs an empty value because no href is opened.
                reportClick("");
                AccountManager.getInstance().checkLogin((Activity) getContext(), new CouponLoginCallback(this, item));
            } else {
                ModuleRouter.openHref(v.getContext(), item.getHref());
                reportClick(item.getHref());
            }
        });
    }

    @Override
    public void bindItem(BookShelfTodayCouponBean item, int position) {
        // A null item returns early and leaves the earlier binding on screen.
        if (item == null) {
            return;
        }
        titleView.setText(item.getMainTitle());
        subTitleView.setText(item.getSubTitle());
        bindBooks(item.getBook_list());
        bindButton(item);
    }

    @Override
    public void onRecycled() {
        StatHelper.logExposure(ApplicationInit.baseContext, "611");
    }

    /**
     * 领取优惠券
     */
    private void requestReceive(final BookShelfTodayCouponBean item) {
        NetRequest netRequest = new NetRequest();
        String url = item.getDo_api();
        // Pulls the URL built from the item's do_api and parses the reply as ApiResponse.
        netRequest.pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.build(url),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int requestId, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // Success needs both code 0 and non-null data; any other reply falls
                        // through to the failure toast.
                        if (apiResponse.getCode() == 0) {
                            String body = apiResponse.getData();
                            if (body != null) {
                                BookShelfTodayCouponBean fromBody = BookShelfTodayCouponBean.getIns(body);
                                item.setIs_receive(true);
                                // If the body can't be parsed into a coupon bean, the end time is
                                // stored as an empty string instead of null.
                                item.setUse_end_time(fromBody == null ? "" : fromBody.getUse_end_time());
                                // Rebinding flips the label to the received text, so the next tap
                                // opens the href instead of starting another receive.
                                bindButton(item);
                                ToastUtil.showToast(2131624633);
                                // Returning here skips the failure toast below.
                                return;
                            }
                        }
                        ToastUtil.showToast(2131624632);
                    }

                    @Override
                    public void onError(int requestId, int statusCode, NetRequest.ResponseInfo responseInfo) {
                        // Network and status errors show the same failure toast as a non-zero
                        // code.
                        ToastUtil.showToast(2131624632);
                    }
                }, true);
    }

    /**
     * Only min(books, child cells) cells are bound; the rest are hidden. For example, 2 books and 4
     * cells binds cells 0 and 1 and hides cells 2 and 3.
     */
    private void bindBooks(List<BookShelfTodayFreeBean.BookListBean> books) {
        if (books == null || bookListContainer == null) {
            return;
        }
        int dataCount = books.size();
        int itemLenthg = bookListContainer.getChildCount();
        for (int i = 0; i < itemLenthg; i++) {
            if (i < dataCount) {
                bookListContainer.getChildAt(i).setVisibility(View.VISIBLE);
                // Cell i gets sensors position i, so the logged position matches the visible cell.
                TodayBookItemBinding cell = (TodayBookItemBinding) DataBindingUtil.a(bookListContainer.getChildAt(i));
                if (cell != null) {
                    BookShelfTodayFreeBean.BookListBean item = books.get(i);
                    item.setSensorsClickListener(SensorsHelper.createClickListener(item.getBookid(), "611", i));
                    cell.setBook(item);
                    cell.setHandler(new ClickListener());
                }
            } else {
                bookListContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs each button click as a bottom-button url action under "611", with the href as value, or
     * empty for the receive path.
     */
    private void reportClick(String value) {
        StatHelper.logActionClick(getContext(), "611", "", "url", null,
                null, value, null, "bottomButton", null);
    }
}

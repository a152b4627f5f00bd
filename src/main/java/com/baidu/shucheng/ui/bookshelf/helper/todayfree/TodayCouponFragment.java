/*
 * Shows the coupon for one book page inside TodayFreeHelperActivity and lets the user claim it and
 * then use it. Once the view exists, requestCoupon fetches the coupon for the page id read from
 * the arguments. A positive amount is rendered by showCoupon, and any other result is reported to
 * the host through onPageLoadFailed. The claim button's text doubles as its state: before
 * claiming, a tap checks login and calls receiveCoupon, which marks the coupon received locally;
 * after claiming, a tap opens the coupon's link. TodayFreeHelperActivity.currentPageId is shared
 * with the host and decides when the exposure event is logged.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayCouponBean;
import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookshelf.helper.TodayFreeHelperActivity;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.R;

import java.text.SimpleDateFormat;

public class TodayCouponFragment extends LazyBaseFragment implements View.OnClickListener{
    /**
     * Read from the "book_key" argument in onCreateView; requestCoupon needs it to be non-null.
     */
    private BookShelfWelfareBean.PagesBean bookPage;
    /**
     * Null until requestCoupon gets a reply with data; the parse result is stored even when its
     * amount turns out to be zero.
     */
    private BookShelfTodayCouponBean coupon;
    /**
     * Bound in showCoupon, so updateReceiveState and onClick rely on showCoupon having run first.
     */
    private TextView receiveButton;
    private View rootView;

    public static TodayCouponFragment newInstance(BookShelfWelfareBean.PagesBean favourBook) {
        TodayCouponFragment todayCouponFragment = new TodayCouponFragment();
        Bundle args = new Bundle();
        args.putSerializable("book_key", favourBook);
        todayCouponFragment.setArguments(args);
        return todayCouponFragment;
    }

    @Override
    protected void loadData() {
        // Only marks the lazy-load flag; the network request starts from onViewCreated instead.
        if (shouldLoad()) {
            dataLoaded = true;
        }
    }

    private void requestCoupon() {
       new DataPullover().pullData(DataPullover.ActionType.ACT, 7001, LoginUrlBuilder.getTodayCouponUrl(bookPage.getId())
               , LoginResponse.class, null, null, new ActionCallback() {
           @Override
           public void onPulled(int taskId, @Nullable Object dataObj, @Nullable DataPullover.ResponseInfo responseInfo) {
                   handleResponse(taskId, (LoginResponse) dataObj, responseInfo);
                 }

                  public void handleResponse(int taskId, @Nullable LoginResponse responseInfo, @Nullable DataPullover.ResponseInfo error) {
                      // When getActivity() is null nothing happens, so a reply arriving after the page is
                      // gone changes nothing.
                      if (getActivity() != null) {
                          // A reply counts as a coupon only when the code is 0, data is present,
                          // it parses, and the amount is above 0; every other outcome falls
                          // through to reportNoCoupon.
                          if (responseInfo != null && responseInfo.getCode() == 0) {
                              String data = responseInfo.getData();
                              if (data != null) {
                                  coupon = BookShelfTodayCouponBean.getIns(data);
                                  if (coupon != null && coupon.getMoney() > 0) {
                                        showCoupon();
                                        // Exposure is logged at once only when this page is the
                                        // one the host currently marks as shown.
                                        if (TextUtils.equals(bookPage.getId(), TodayFreeHelperActivity.currentPageId)) {
                                            resetLoadState();
                                        }
                                        return;
                                  }
                              }
                          }
                          reportNoCoupon();
                      }
                    }

           @Override
           public void onError(int taskId, int resultState, @Nullable DataPullover.ResponseInfo responseInfo) {
               reportNoCoupon();
                   }
         }, true);
    }

    private void reportNoCoupon() {
        // The host must be a TodayFreeHelperActivity for the cast; when there is no activity, the
        // failure is dropped.
        if (getActivity() != null) {
            ((TodayFreeHelperActivity)getActivity()).onPageLoadFailed(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookshelf_today_coupon_fragment, container, false);
        // Arguments are read here, before onViewCreated triggers requestCoupon, which uses
        // bookPage's id.
        loadArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        requestCoupon();
    }

    private boolean loadArguments() {
        Bundle data = getArguments();
        if (data != null) {
            bookPage = (BookShelfWelfareBean.PagesBean) data.getSerializable("book_key");
        }
        return bookPage != null;
    }

    private void showCoupon() {
        if (coupon != null) {
            TextView couponTV = rootView.findViewById(R.id.tv_coupon);
            TextView couponTypeTV = rootView.findViewById(R.id.tv_coupon_type);
            TextView couponNameTV = rootView.findViewById(R.id.tv_coupon_name);
            receiveButton = rootView.findViewById(R.id.tv_btn);

            // The amount is divided by 100 before formatting, so 150 reaches UrlUtil.moneyFormat
            // as 1.5.
            couponTV.setText(String.valueOf(UrlUtil.moneyFormat.format(coupon.getMoney() / 100F)));
            couponTypeTV.setText(coupon.getCoupon_type());
            couponNameTV.setText(coupon.getCoupon_name());

            updateReceiveState();
            receiveButton.setOnClickListener(this);
        }
    }

    /**
     * Needs coupon and receiveButton to be set. A received coupon shows the use label and its end
     * date; an unclaimed one shows the confirm label and hides the date.
     */
    private void updateReceiveState() {
        TextView endDate = rootView.findViewById(R.id.tv_end_time);
        if (coupon.isIs_receive()) {
            receiveButton.setText(R.string.use_immediately);
            endDate.setVisibility(View.VISIBLE);
            // A failure in formatEndTime is printed and leaves the end date text as it was.
            try {
                endDate.setText(formatEndTime());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            receiveButton.setText(R.string.bookshelf_guide_confirm);
            endDate.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the parsed end time is now or already past, so the visible end
     * date line shows nothing. Otherwise it puts coupon_end_time before the date; if formatting
     * throws, only that prefix is returned.
     */
    private String formatEndTime() {
        long endTime = UrlUtil.parseTime(coupon.getUse_end_time());
        if (endTime <= System.currentTimeMillis()) {
            return "";
        }
        String endTimeDate = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            endTimeDate = formatter.format(endTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getString(R.string.coupon_end_time) + endTimeDate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn:
                // The label is compared with bookshelf_guide_confirm to tell an unclaimed coupon
                // from a claimed one, so updateReceiveState must keep these labels in step.
                if (receiveButton.getText().equals(getResources().getString(R.string.bookshelf_guide_confirm))) {
                    AccountManager.getInstance().checkLogin(hostActivity, new AccountManager.LoginCallback() {
                        @Override
                        public void logined() {
                            receiveCoupon();
                        }

                        @Override
                        public void loginFail(boolean isCancel) {
                            if (hostActivity instanceof BaseActivity) {
                                LoginActivity.start(hostActivity);
                            }
                        }
                    });
                } else {
                    // 领取后为去使用，点击会跳转到去使用页面
                    ModuleRouter.open(view.getContext(), coupon.getHref());
                    // Logs event "611" with the coupon link, the same id as the exposure event in
                    // resetLoadState.
                    StatUtil.logEvent(getContext(), "611", "", "url",
                            null, null, coupon.getHref());
                }
                break;
            default:
                break;
        }
    }

    private void receiveCoupon() {
        new DataPullover().pullData(DataPullover.ActionType.ACT, 7001, LoginUrlBuilder.getDoApiUrl(coupon.getDo_api())
                , LoginResponse.class, null, null, new ActionCallback() {
            @Override
            public void onPulled(int taskId, @Nullable Object dataObj, @Nullable DataPullover.ResponseInfo responseInfo) {
                handleResponse(taskId, (LoginResponse) dataObj, responseInfo);
            }

            public void handleResponse(int taskId, @Nullable LoginResponse responseInfo, @Nullable DataPullover.ResponseInfo error) {
                if (responseInfo != null && responseInfo.getCode() == 0) {
                    String data = responseInfo.getData();
                    if (data != null) {
                        BookShelfTodayCouponBean couponBean = BookShelfTodayCouponBean.getIns(data);
                        // The coupon is marked received locally rather than fetched again; the end
                        // time comes from the reply, or is an empty string when the reply does not
                        // parse.
                        coupon.setIs_receive(true);
                        coupon.setUse_end_time(couponBean == null ? "" : couponBean.getUse_end_time());

                        // update state
                        updateReceiveState();
                        ToastUtil.show(R.string.get_coupon_success);
                        return;
                    }
                }
                // Reached when the reply is null, its code is nonzero, or its data is missing.
                ToastUtil.show(R.string.get_coupon_fail);
            }

            @Override
            public void onError(int taskId, int resultState, @Nullable DataPullover.ResponseInfo responseInfo) {
                ToastUtil.show(R.string.get_coupon_fail);
            }
        }, true);
    }

    /**
     * Logs the exposure only when both the page and the coupon are loaded, then sets currentPageId
     * to "today_coupon" in either case.
     */
    public void resetLoadState() {
        if (bookPage != null && coupon != null) {
            StatUtil.logExposure(getContext(), "611");
        }
        TodayFreeHelperActivity.currentPageId = "today_coupon";
    }
}

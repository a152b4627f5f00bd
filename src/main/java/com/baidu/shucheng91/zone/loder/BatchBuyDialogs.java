/*
 * Builds the batch-purchase dialog in which book chapters are bought with panda coins, and wires
 * its parts together. showBatchBuyDialog creates the dialog and adds the footer row from
 * createCoinRow. Unless the book is downloading, it also adds a scrolling area whose content comes
 * from createSaleView. createSaleView starts an asynchronous sale-info request. Its callback
 * writes the returned balances into the user info held by AccountManager, refreshes the footer
 * through updateCoinBalance, fills a two-column grid of offers whose clicks reach onItemClick, and
 * appends the auto-buy row. The footer buy button starts disabled and is enabled by a later
 * updateCoinBalance call with isFirst=true, made right away when no request is sent and otherwise
 * from the request's success, failure or error callback.
 */
package com.baidu.shucheng91.zone.loder;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netprotocol.SaleBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;

import cn.computron.stat.Analytics;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import sdk.core.base.stat.PageStatistics;

import java.util.ArrayList;

/**
 * 熊猫币批量购买 Dialog 集合
 */

public class BatchBuyDialogs {

    /**
     * Called after the footer check box has flipped its selected state; selected is the new state.
     */
    public interface OnSelectListener {
        void onSelect(View view, boolean selected);
    }

    /**
     * Called when the footer's main button is clicked; updateCoinBalance switches that button
     * between buy and recharge labels, but this same callback is used in both modes.
     */
    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    /**
     * Called with the cancel button as view, or with null when the dialog is closed by the back
     * key or cancelled.
     */
    public interface OnCloseListener {
        void onClose(View view);
    }

    /**
     * 生成批量购买金额 View
     *
     * @param title         标题
     * @param totalPrice    总价
     * @param isHorizontal  是否是横屏
     * @param isSelected    是否在界面生成的时候选中按钮
     * @param onClickedListner    选中按钮监听
     * @param rechargeListner    充值监听
     * @param cancelListner    取消监听
     */
    public static LinearLayout createCoinRow(final Activity activity,
                                             final String title,
                                             final String totalPrice,
                                             final boolean isHorizontal,
                                             final String subscribe,
                                             final String type,
                                             final boolean isSelected,
                                             final View.OnClickListener onClickedListner,
                                             final View.OnClickListener rechargeListner,
                                             final View.OnClickListener cancelListner) {
        // The row is inflated without a parent, so the caller attaches it and supplies the layout
        // params.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.batch_buy_footer, null);

        TextView titleText = (TextView) linearLayout.findViewById(R.id.afford_unpaid);
        titleText.setText(title);

        TextView priceText = (TextView) linearLayout.findViewById(R.id.afford_total);
        // The visible text gets the unit suffix while the hint keeps the bare number;
        // buildSaleLayout reads the hint back as totalPrice and updateCoinBalance parses it as a
        // float. E.g. price "120" shows as "120" plus the unit string, with hint "120".
        priceText.setText(totalPrice + priceText.getResources().getString(R.string.batch_buy_footer_buy_balance_unit));
        priceText.setHint(totalPrice);

        TextView checkBox = (TextView) linearLayout.findViewById(R.id.afford_check);
        // The check box only shows the initial state here; the click listener passed in has to
        // toggle it itself, as the one in showBatchBuyDialog does.
        checkBox.setSelected(isSelected);

        checkBox.setOnClickListener(onClickedListner);

        TextView buyButton = (TextView) linearLayout.findViewById(R.id.afford_buy);
        buyButton.setOnClickListener(rechargeListner);

        // The first pass uses isFirst=false, so the buy button starts disabled. It is enabled when
        // the sale request finishes, or at once when no sale request is made.
        updateCoinBalance(AccountManager.getInstance().getUserInfo(), activity.getResources(), totalPrice, linearLayout, false);

        TextView cancelButton = (TextView) linearLayout.findViewById(R.id.afford_cancel);
        // The cancel button always gets the enabled buy background and text colour;
        // updateCoinBalance never touches it, so it keeps that look while the buy button changes
        // mode.
        cancelButton.setBackgroundResource(R.drawable.btn_afford_buy);
        cancelButton.setTextColor(activity.getResources().getColor(R.color.batch_buy_footer_buy_text_enable));
        cancelButton.setOnClickListener(cancelListner);

        return linearLayout;
    }

    /**
     * Sets the footer's main button, tip and balance line from userInfo and the price.
     * isFirst=true enables the button and, when funds suffice, hides the tip; isFirst=false
     * disables it and shows the batch_buy_footer_txt_button_txt_tip text instead. A null userInfo
     * leaves the button in buy mode, shows tip_2 and a zero balance. With non-null userInfo,
     * totalPrice must parse as a float or Float.parseFloat throws NumberFormatException.
     */
    private static void updateCoinBalance(final UserInfoBean userInfo,
                                          final Resources res,
                                          final String totalPrice,
                                          final LinearLayout linearLayout,
                                          final boolean isFirst) {
        TextView balance = (TextView) linearLayout.findViewById(R.id.afford_balance);
        TextView button = (TextView) linearLayout.findViewById(R.id.afford_buy);
        TextView tipText = (TextView) linearLayout.findViewById(R.id.afford_tip);
        if (isFirst) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }

        if (userInfo != null) {
            final int coinBalance = userInfo.getUserPandaCoin();
            final float coinGiftBalance = userInfo.getUserPandaGiftCoin();

            // Coins and gift coins are pooled for the check. E.g. 30 coins plus 5.5 gift coins
            // against "40": 35.5 < 40, so the button becomes a recharge button and the tip is
            // shown; against "35" the buy branch is taken.
            if (coinBalance + coinGiftBalance < Float.parseFloat(totalPrice)) {
                button.setBackgroundResource(R.drawable.btn_afford_recharge);
                button.setTextColor(res.getColor(R.color.batch_buy_footer_recharge_text));
                button.setText(R.string.batch_buy_footer_button_txt_recharge);
                tipText.setText(R.string.batch_buy_footer_tip);
                tipText.setVisibility(View.VISIBLE);
            } else {
                button.setBackgroundResource(R.drawable.btn_afford_buy);
                button.setTextColor(res.getColor(R.color.batch_buy_footer_buy_text_enable));
                button.setText(R.string.batch_buy_footer_button_txt_buy);
                if (isFirst) {
                    tipText.setVisibility(View.GONE);
                } else {
                    tipText.setText(R.string.batch_buy_footer_txt_button_txt_tip);
                    tipText.setVisibility(View.VISIBLE);
                }
            }

            // 显示熊猫币余额
            if (coinBalance > 0 && coinGiftBalance > 0) {
                // Only positive amounts are shown: both positive gives their sum (30 + 5.5 =
                // 35.5), one positive gives that one alone, none gives 0 with the plain coin
                // format.
                balance.setText(balance.getResources().getString(R.string.batch_buy_footer_available_coin_and_giftcoin, coinBalance + coinGiftBalance));
            } else if (coinBalance > 0) {
                balance.setText(balance.getResources().getString(R.string.batch_buy_footer_available_coin, coinBalance));
            } else if (coinGiftBalance > 0) {
                balance.setText(balance.getResources().getString(R.string.batch_buy_footer_available_giftcoin, coinGiftBalance));
            } else {
                balance.setText(balance.getResources().getString(R.string.batch_buy_footer_available_coin, 0));
            }
        } else {
            // Without user info the price can't be compared, so the button is left in buy mode and
            // tip_2 is shown.
            button.setBackgroundResource(R.drawable.btn_afford_buy);
            button.setTextColor(res.getColor(R.color.batch_buy_footer_buy_text_enable));
            button.setText(R.string.batch_buy_footer_button_txt_buy);
            tipText.setText(R.string.batch_buy_footer_tip_2);
            tipText.setVisibility(View.VISIBLE);
            balance.setText(balance.getResources().getString(R.string.batch_buy_footer_available_coin, 0));
        }
    }

    /**
     * Chooses spacing by orientation and delegates to buildSaleLayout with balance refresh on,
     * auto-buy unchecked and no callback. Because isAutoBuyChecked is false, applyAutoBuyState
     * hides the auto-buy row that is appended on success. Landscape gets a 12dp top padding
     * instead of 6dp and 135dp side margins instead of 10dp.
     */
    public static View createSaleView(final Activity activity,
                                      final boolean isHorizontal,
                                      final LinearLayout tabLayout,
                                      final LinearLayout tabPaidconentLayout,
                                      final NetRequest netRequest,
                                      final String bookId,
                                      final int lastChapterIndex,
                                      final View.OnClickListener listner,
                                      final AlertDialogBuilder dailog) {
        // 设定部分间距信息
        final int topPadding = Utils.dipToPx(isHorizontal ? 12 : 6);
        final int bottomPadding = Utils.dipToPx(17);
        final Padding innerPadding = new Padding(0, topPadding, 0, bottomPadding);
        final int innerMargin = Utils.dipToPx(isHorizontal ? 10 : 16);
        final int outMargin = Utils.dipToPx(isHorizontal ? 135 : 10);
        final Padding outPadding = new Padding(outMargin, 0, outMargin, 0);
        final int headerInterval = Utils.dipToPx(9);

        return buildSaleLayout(activity, isHorizontal, tabLayout, tabPaidconentLayout,
                innerPadding, innerMargin, outPadding,
                headerInterval, netRequest, bookId, lastChapterIndex, listner, true, dailog, false, null);
    }

    /**
     * Returns an empty vertical container at once; it is filled later from the sale-info callback,
     * or hidden when the request fails. tabLayout is the footer row whose price hint is read and
     * whose balance views are refreshed. tabPaidconentLayout is the wrapper that fillSaleList
     * makes visible. callback, when given, learns the outcome together with the dialog.
     */
    private static View buildSaleLayout(final Activity activity,
                                        final boolean isHorizontal,
                                        final LinearLayout tabLayout,
                                        final LinearLayout tabPaidconentLayout,
                                        final Padding innerPadding,
                                        final int innerMargin,
                                        final Padding outPadding,
                                        final int headerInterval,
                                        final NetRequest netRequest,
                                        final String bookId,
                                        final int lastChapterIndex,
                                        final View.OnClickListener listner,
                                        final boolean isNeedUpdateCoinBalance,
                                        final AlertDialogBuilder dailog,
                                        final boolean isAutoBuyChecked,
                                        final SaleCallback callback) {
        final LinearLayout scrollChildView = new LinearLayout(activity);
        scrollChildView.setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes any touch that no child handled, so it is not passed on to the
        // parent views.
        scrollChildView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final String totalPrice;
        // The price comes from the footer's hint, the bare number set in createCoinRow. Without a
        // footer to refresh, "0" is used; it is never parsed, because updateCoinBalance is only
        // called under the same condition.
        if (isNeedUpdateCoinBalance && tabLayout != null) {
            TextView totalPriceText = (TextView) tabLayout.findViewById(R.id.afford_total);
            totalPrice = totalPriceText.getHint().toString();
        } else {
            totalPrice = "0";
        }

        String url = UrlBuilder.getSaleInfoUrl("", bookId);
        // The request runs only with a NetRequest and a non-empty URL. Otherwise the footer is
        // refreshed right away from the cached user info, which also enables its button.
        if (netRequest != null && !TextUtils.isEmpty(url)) {
            // 获取动态数据
            PullCallback<ApiResponse> cb = new PullCallback<ApiResponse>() {
                @Override
                public void onPulled(int ptl_t, ApiResponse data, NetRequest.ResponseInfo rinfo) {
                    // Success needs code 0 and a SaleBean that getIns can build; anything else
                    // falls through to the failure handling below.
                    if (data != null && data.getCode() == 0) {
                        final SaleBean saleBean = SaleBean.getIns(data.getData());
                        if (saleBean != null) {
                            if (isNeedUpdateCoinBalance && tabLayout != null) {
                                // 更新余额
                                final UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
                                if (userInfo != null) {
                                    // The server's balances overwrite the shared user info, so
                                    // later reads through AccountManager see them too. The coin
                                    // balance is cast to int, which drops any fraction (12.9
                                    // becomes 12). With no cached user info nothing is stored, and
                                    // the footer gets null.
                                    userInfo.setUserPandaCoin((int) saleBean.getUserBalance());
                                    userInfo.setUserPandaGiftCoin(saleBean.getUserGiftAmount());
                                }
                                // isFirst=true enables the button that createCoinRow left
                                // disabled.
                                updateCoinBalance(userInfo, activity.getResources(), totalPrice, tabLayout, true);
                            }

                            // 更新 Sale 列表
                            fillSaleList(saleBean, isHorizontal, activity, tabPaidconentLayout, innerPadding,
                                    innerMargin, outPadding, headerInterval, dailog, listner, scrollChildView);

                            // 更新自动购买项目
                            final View autoBuyView = createAutoBuyView(activity, false, netRequest,
                                    bookId, lastChapterIndex, isAutoBuyChecked, saleBean.getAutoPandaMulityWMLStatus());
                            // The auto-buy row goes after the offers in the same container, so it
                            // scrolls with them.
                            scrollChildView.addView(autoBuyView);
                            if (callback != null) {
                                callback.onSuccess(dailog);
                            }
                            // Returning here keeps the failure handling below from also running
                            // after a successful fill.
                            return;
                        }
                    }

                    // 数据无效时隐藏列表
                    if (isNeedUpdateCoinBalance && tabLayout != null) {
                        // Passing null shows the unknown-balance state but still enables the
                        // button, so the footer stays usable after a bad response.
                        updateCoinBalance(null, activity.getResources(), totalPrice, tabLayout, true);
                    }
                    hideLayout(scrollChildView, dailog);
                    if (callback != null) {
                        // A null response is reported with code -1 and no message.
                        int code = data == null ? -1 : data.getCode();
                        String desc = data == null ? null : data.getMessage();
                        callback.onFailure(dailog, code, desc);
                    }
                }

                @Override
                public void onError(int requestCode, int errorCode, NetRequest.ResponseInfo info) {
                    if (isNeedUpdateCoinBalance && tabLayout != null) {
                        // 更新余额
                        updateCoinBalance(null, activity.getResources(), totalPrice, tabLayout, true);
                    }
                    // The toast shows only when no footer balance is being refreshed;
                    // createSaleView always passes true, so its requests never show it.
                    if (!isNeedUpdateCoinBalance) {
                        ToastUtil.showToast(R.string.loading_loding_error);
                    }
                    hideLayout(scrollChildView, dailog);
                    if (callback != null) {
                        callback.onFailure(dailog, errorCode, null);
                    }
                }
            };
            // The call returns at once; the container returned below stays empty until one of the
            // callbacks above runs.
            netRequest.requestData(NetRequest.RequestType.ACT, 1011, url, ApiResponse.class, null, "", cb, false);
        } else if (isNeedUpdateCoinBalance && tabLayout != null) {
            updateCoinBalance(AccountManager.getInstance().getUserInfo(), activity.getResources(), totalPrice, tabLayout, true);
        }
        return scrollChildView;
    }

    /**
     * Merges the fixed offers with at most one custom-count offer, which is appended last, then
     * shows the paid-content wrapper and lays out the grid. E.g. 3 fixed offers plus a custom list
     * give 4 cells, the custom one in the second row's right cell.
     */
    private static void fillSaleList(final SaleBean saleBean,
                                     final boolean isHorizontal,
                                     final Activity activity,
                                     final LinearLayout tabPaidcontentLayout,
                                     final Padding innerPadding,
                                     final int innerMargin,
                                     final Padding outPadding,
                                     final int headerInterval,
                                     final AlertDialogBuilder dailog,
                                     final View.OnClickListener listener,
                                     final LinearLayout scrollChildView) {
        // 获取数据
        ArrayList<SaleBean.SaleInfo> saleList = new ArrayList<>();
        if (saleBean.getPandaMulityWMLInfoList() != null && !saleBean.getPandaMulityWMLInfoList().isEmpty()) {
            saleList.addAll(saleBean.getPandaMulityWMLInfoList());
        }
        if (saleBean.getCustomMulityWMLInfoList() != null && !saleBean.getCustomMulityWMLInfoList().isEmpty()) {
            // Only the first custom entry is used. Its type is set to 1 on the object from
            // saleBean itself, and that type makes addSaleItems route its click through
            // QuantityPickerClick.
            SaleBean.SaleInfo free = saleBean.getCustomMulityWMLInfoList().get(0);
            free.setType(1);    // 设置为自定义数量类型
            saleList.add(free);
        }

        // The wrapper starts GONE in showBatchBuyDialog and is made visible here, after valid sale
        // data has arrived.
        if (tabPaidcontentLayout != null) {
            tabPaidcontentLayout.setVisibility(View.VISIBLE);
        }

        // 添加内容
        addSaleItems(activity, isHorizontal, scrollChildView, innerPadding, innerMargin, outPadding,
                headerInterval, saleList, listener);
    }

    /**
     * Adds a header and a two-column grid of offer cells to scrollChildView. It adds nothing when
     * any required argument is null or the list is empty; the container then holds only what the
     * caller appends afterwards, such as the auto-buy row.
     */
    private static void addSaleItems(final Activity activity,
                                     final boolean isHorizontal,
                                     final LinearLayout scrollChildView,
                                     final Padding innerPadding,
                                     final int innerMargin,
                                     final Padding outPadding,
                                     final int headerInterval,
                                     final ArrayList<SaleBean.SaleInfo> saleList,
                                     final View.OnClickListener listener) {
        if (activity == null
                || scrollChildView == null
                || innerPadding == null
                || outPadding == null
                || saleList == null
                || saleList.isEmpty()
                || listener == null) {
            return;
        }

        final LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        // The header block holds both the title text and the grid, so the inner padding frames
        // them together.
        scrollChildView.addView(headerLayout, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

        // 添加头部
        final String[] headers = activity.getResources().getStringArray(R.array.sale_headers);
        final TextView headerTextView = new TextView(activity);
        headerTextView.setTextColor(activity.getResources().getColor(R.color.batch_buy_menu_item_discount));
        headerTextView.setTextSize(isHorizontal ? 14 : 17);
        headerTextView.setText(headers[0]);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        headerParams.gravity = Gravity.CENTER;
        headerParams.leftMargin = innerMargin;
        headerParams.rightMargin = innerMargin;
        headerLayout.addView(headerTextView, headerParams);

        // 添加 SALE 信息列表
        final LinearLayout saleLayout = new LinearLayout(activity);
        saleLayout.setOrientation(LinearLayout.VERTICAL);
        saleLayout.setPadding(outPadding.left, outPadding.top, outPadding.right, outPadding.bottom);
        LinearLayout.LayoutParams saleLayoutParams = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        saleLayoutParams.gravity = Gravity.TOP;
        saleLayoutParams.topMargin = Utils.dipToPx(13);
        headerLayout.addView(saleLayout, saleLayoutParams);
        final int totalSize = saleList.size();
        // The row count is size / 2 rounded up: 5 offers give 3 rows, and the last row's right
        // cell becomes a placeholder.
        final int count = totalSize % 2 == 0 ? totalSize / 2 : (totalSize / 2 + 1);
        LinearLayout.LayoutParams cellContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on both cells splits the width left after the fixed 14dp spacer equally between
        // them.
        cellContainerParams.weight = 1;
        LinearLayout.LayoutParams transparentParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        transparentParams.width = Utils.dipToPx(14);
        for (int i = 0; i != count; ++i) {
            // 构造行容器
            final LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(FILL_PARENT,
                    WRAP_CONTENT);
            rowLayoutParams.gravity = Gravity.TOP;
            rowLayoutParams.topMargin = i == 0 ? 0 : Utils.dipToPx(10);
            saleLayout.addView(rowLayout, rowLayoutParams);

            for (int k = 0; k != 2; ++k) {
                // 获取数据
                final int index = i * 2 + k;
                View item = null;
                SaleBean.SaleInfo saleInfo = null;
                SaleBean.SaleInfo unloginSaleInfo = null;
                if (index < totalSize) {
                    saleInfo = saleList.get(index);
                    if (saleInfo != null) {
                        // Type 0 items carry their SaleInfo as the tag, which the listener reads
                        // on click. Other types get no tag yet: a copy of the info goes to
                        // QuantityPickerClick, and QuantityConfirmClick sets the tag just before
                        // it calls the same listener.
                        if (saleInfo.getType() == 0) {
                            // 如果为正常购买类型
                            item = createSaleItemView(activity, saleInfo);
                            item.setTag(saleInfo);
                            item.setOnClickListener(listener);  // 添加点击监听
                        } else {
                            // 自定义数量项目
                            unloginSaleInfo = new SaleBean.SaleInfo(saleInfo);
                            item = createSaleItemView(activity, saleInfo);
                            item.setOnClickListener(new QuantityPickerClick(activity, unloginSaleInfo, item, listener));
                        }
                    }
                }

                // 防止 null
                if (item == null) {
                    // An INVISIBLE placeholder still takes its space, so a lone last offer stays
                    // half width instead of stretching across the row. Null entries in the list
                    // get the same placeholder.
                    item = createSaleItemView(activity, new SaleBean.SaleInfo(4, "", "0", "0", "", 0l));
                    item.setVisibility(View.INVISIBLE);
                }

                // 添加条目
                rowLayout.addView(item, cellContainerParams);

                // 添加透明行
                if (k != 1) {
                    LinearLayout transparent = new LinearLayout(activity);
                    rowLayout.addView(transparent, transparentParams);
                }
            }
        }
    }

    /**
     * Hides the whole container, offers and auto-buy row alike; a null container is ignored.
     */
    private static void hideLayout(final LinearLayout scrollChildView, final AlertDialogBuilder dialog) {
        if (scrollChildView != null) {
            scrollChildView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the view's current selected state as 1 or 0, so it has to be called after the click
     * has toggled it. The request has no callback, so its outcome is neither checked nor shown.
     * Nothing is sent without a NetRequest or with an empty URL.
     */
    private static void sendAutoBuyStatus(final View view,
                                          final NetRequest netRequest,
                                          final String bookId) {
        if (view == null) {
            return;
        }
        final int select = view.isSelected() ? 1 : 0;
        if (netRequest != null) {
            String url = UrlBuilder.getAutoBuyUrl(bookId, select);
            if (!TextUtils.isEmpty(url)) {
                netRequest.requestData(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class,
                        null, null, null, false);
            }
        }
    }

    /**
     * 生成一个批量购买价格价格项目
     *
     * @param saleInfo 该项目的信息
     * @return 该项目的控件
     */
    private static View createSaleItemView(final Activity activity, final SaleBean.SaleInfo saleInfo) {
        // The frame stacks a 54dp price cell and an optional corner badge; the foreground drawable
        // is drawn over both.
        final FrameLayout item = new FrameLayout(activity);
        Drawable foreground = activity.getResources().getDrawable(R.drawable.foreground_batch_buy_item);
        item.setForeground(foreground);
        final TextView priceTextView = new TextView(activity);
        priceTextView.setBackgroundResource(R.drawable.bg_batch_buy_menu_item);
        priceTextView.setGravity(Gravity.CENTER);
        priceTextView.setTextColor(activity.getResources().getColor(R.color.batch_buy_menu_item_money));
        priceTextView.setTextSize(17);
        priceTextView.setText(saleInfo.getName());
        FrameLayout.LayoutParams priceParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        priceParams.height = Utils.dipToPx(54);
        item.addView(priceTextView, priceParams);

        // A discount of "-1" means no badge; getDiscount() must not be null, since equals is
        // called on it.
        if (!saleInfo.getDiscount().equals("-1")) {
            final ImageView discountImageView = new ImageView(activity);
            Bitmap bm = createDiscountBadge(activity, saleInfo.getDiscount());
            discountImageView.setImageBitmap(bm);
            final FrameLayout.LayoutParams discoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            discoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            item.addView(discountImageView, discoutParams);
        }
        return item;
    }

    /**
     * Draws the discount text diagonally onto a copy of the badge bitmap. Returns null when the
     * drawable is not a BitmapDrawable, and the ImageView then gets no image.
     */
    private static Bitmap createDiscountBadge(final Activity activity, final String text) {
        Drawable drawable = activity.getResources().getDrawable(R.drawable.bg_content_discount_batch_buy);
        Bitmap bitmap = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // The resource bitmap is copied into a mutable ARGB_8888 bitmap, because a Canvas can
            // only draw into a mutable bitmap; the resource image itself stays unchanged.
            bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            // 计算位移
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // round is half the diagonal: for a 40×40 badge, sqrt(1600 + 1600) / 2 ≈ 28.3.
            float round = (float) Math.sqrt(width * width * 1f + height * height * 1f) / 2f;

            // 开始绘制
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            canvas.rotate(45);
            float textSize = Utils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11);
            Paint mp = new Paint();
            mp.setFlags(Paint.ANTI_ALIAS_FLAG);
            mp.setSubpixelText(true);
            mp.setAntiAlias(true);
            mp.setTextAlign(Paint.Align.CENTER);
            mp.setTextSize(textSize);
            mp.setColor(0xFFFFFFFF);
            // After the 45° rotation about the top-left corner, x runs along the diagonal, so
            // centring the text at x=round puts it at the bitmap centre (28.3 · cos45 ≈ 20 for a
            // 40×40 badge). y=-3dp lifts the baseline toward the top-right corner, where
            // createSaleItemView places the badge.
            canvas.drawText(text, round, -Utils.dipToPxFloat(3), mp);
            canvas.rotate(-45);
            canvas.save();
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * 创建自动购买部分 view
     */
    public static View createAutoBuyView(final Activity activity, final boolean isHorizontal,
                                         final NetRequest netRequest,
                                         final String bookId,
                                         final int lastChapterIndex,
                                         boolean isAutoBuyChecked,
                                         final int webCloudStatus) {
        final int localMargin = Utils.dipToPx(7);
        final int innerHorizontalPadding = Utils.dipToPx(25);
        final int verticalPadding = Utils.dipToPx(8);
        final Padding innerPadding = new Padding(innerHorizontalPadding, localMargin,
                innerHorizontalPadding, verticalPadding);

        return buildAutoBuyLayout(activity, isHorizontal, null,
                innerPadding, netRequest, bookId, lastChapterIndex, false, false, isAutoBuyChecked, webCloudStatus);
    }

    private static View buildAutoBuyLayout(final Activity activity,
                                           final boolean isHorizontal,
                                           final LinearLayout tabLayout,
                                           final Padding innerPadding,
                                           final NetRequest netRequest,
                                           final String bookId,
                                           final int lastChapterIndex,
                                           boolean isEnableTabLayout,
                                           boolean isNeedUpdateCoinBalance,
                                           final boolean isAutoBuyChecked,
                                           final int webCloudStatus) {
        final LinearLayout autoBuyLayout = new LinearLayout(activity);
        autoBuyLayout.setId(19890713);
        autoBuyLayout.setOrientation(LinearLayout.VERTICAL);
        // Consumes touches that no child handles, so taps on empty parts of the row stop here.
        autoBuyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The minimum height keeps the row 35dp tall in landscape or 57dp in portrait, even when
        // it holds no checkbox.
        int minHeight = Utils.dipToPx(
                isHorizontal ? 35 : 57);
        autoBuyLayout.setMinimumHeight(minHeight);
        applyAutoBuyState(webCloudStatus, autoBuyLayout, activity,
                isHorizontal, tabLayout, innerPadding,
                isEnableTabLayout, isNeedUpdateCoinBalance, bookId, lastChapterIndex, netRequest, isAutoBuyChecked);
        return autoBuyLayout;
    }

    /**
     * Shows the row only when isAutoBuyChecked is true. Status 1 adds a selected checkbox, 0 an
     * unselected one and 2 hides the row; any other value leaves the row visible but empty at its
     * minimum height. For statuses 0 and 1, tabLayout is also made visible when
     * isNeedUpdateCoinBalance is set.
     */
    private static void applyAutoBuyState(int webCloudStatus,
                                          final LinearLayout autoBuyLayout,
                                          final Activity activity,
                                          final boolean isHorizontal,
                                          final LinearLayout tabLayout,
                                          final Padding innerPadding,
                                          boolean isEnableTabLayout,
                                          boolean isNeedUpdateCoinBalance,
                                          final String bookId,
                                          final int lastChapterIndex,
                                          final NetRequest netRequest,
                                          boolean isAutoBuyChecked) {
        if (!isAutoBuyChecked) {
            if (autoBuyLayout != null) autoBuyLayout.setVisibility(View.GONE);
            return;
        }

        switch (webCloudStatus) {
            case 1:
                if (isNeedUpdateCoinBalance && tabLayout != null)
                    tabLayout.setVisibility(View.VISIBLE);
                addAutoBuyCheckbox(activity, isHorizontal, autoBuyLayout, innerPadding,
                        true, isEnableTabLayout, bookId, netRequest);
                break;
            case 0:
                if (isNeedUpdateCoinBalance && tabLayout != null)
                    tabLayout.setVisibility(View.VISIBLE);
                addAutoBuyCheckbox(activity, isHorizontal, autoBuyLayout, innerPadding,
                        false, isEnableTabLayout, bookId, netRequest);
                break;
            case 2:
                if (autoBuyLayout != null) autoBuyLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Appends a TextView that acts as a checkbox: its selected state drives the
     * sel_auto_buy_checkbox drawable on its right and is the value sent to the server. Nothing is
     * added when the activity, the layout or the padding is null.
     */
    private static void addAutoBuyCheckbox(final Activity activity,
                                           final boolean isHorizontal,
                                           final LinearLayout autoBuyLayout,
                                           final Padding innerPadding,
                                           final boolean isChecked,
                                           final boolean isEnableTabLayout,
                                           final String bookId,
                                           final NetRequest netRequest) {
        if (activity == null || autoBuyLayout == null || innerPadding == null) {
            return;
        }

        final LinearLayout layoutContainer = new LinearLayout(activity);
        layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutContainer.setGravity(Gravity.CENTER_VERTICAL);
        layoutContainer.setPadding(innerPadding.left, innerPadding.top,
                innerPadding.right, innerPadding.bottom);
        autoBuyLayout.addView(layoutContainer, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

        final String title = activity.getResources().getString(R.string.auto_buy_title);
        final TextView checkbox = new TextView(activity);
        checkbox.setIncludeFontPadding(false);
        checkbox.setTextColor(activity.getResources().getColor(R.color.batch_buy_menu_item_money));
        checkbox.setTextSize(isHorizontal ? 14 : 17);
        checkbox.setGravity(Gravity.CENTER);
        checkbox.setText(title);
        checkbox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel_auto_buy_checkbox, 0);
        checkbox.setCompoundDrawablePadding(Utils.dipToPx(10));
        checkbox.setSelected(isChecked);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks refused by Utils.isClickAllowed(300) are dropped before any event is
                // logged or any request is sent.
                if (!Utils.isClickAllowed(300)) {
                    return;
                }
                Analytics.onEvent(v.getContext(), "batchBuyPopup_autoBuy_sel");
                // The toggle must come before sendAutoBuyStatus, which sends the new state; e.g.
                // unselected to selected sends 1.
                v.setSelected(!v.isSelected());
                sendAutoBuyStatus(v, netRequest, bookId);
            }
        });
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutContainer.addView(checkbox, checkboxParams);

        // 添加分割线
        if (!isHorizontal) {
            final int height = Utils.dipToPx(1);
            LinearLayout.LayoutParams headerInterValParams = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            headerInterValParams.height = height;
            headerInterValParams.topMargin = Utils.dipToPx(9);
            headerInterValParams.leftMargin = headerInterValParams.rightMargin = Utils.dipToPx(10);
            LinearLayout v = new LinearLayout(activity);
            v.setBackgroundColor(activity.getResources().getColor(R.color.batch_buy_menu_item_interval));
            autoBuyLayout.addView(v, headerInterValParams);
        }
    }

    /**
     * A ScrollView takes only one direct child, so all views go into one vertical LinearLayout
     * inside it. Null views, such as the sale view when webCloudAble is false, are skipped.
     */
    private static void addViewsToScroll(final Activity activity, final ScrollView target, View... views) {
        target.setFadingEdgeLength(0);  // 禁止滚动条渐变
        final LinearLayout scrollChildView = new LinearLayout(activity);
        scrollChildView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        target.addView(scrollChildView, params);

        if (views != null && views.length > 0) {
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            for (View view : views) {
                if (view != null) {
                    scrollChildView.addView(view, viewParams);
                }
            }
        }
    }

    /**
     * Builds the batch-purchase dialog, shows it and returns it. Landscape counts only when
     * exactly SCREEN_ORIENTATION_LANDSCAPE is requested; it narrows the dialog to 0.896 of the
     * width and later pins the window to the bottom. The dialog is shown only while the activity
     * is not finishing, but it is returned and the page-show statistic is logged either way.
     */
    public static AlertDialogBuilder showBatchBuyDialog(final Activity activity,
                                                        final String title,
                                                        final String price,
                                                        final String subscribe,
                                                        final OnSelectListener onSelect,
                                                        final OnConfirmListener onConfirm,
                                                        final OnCloseListener onClose,
                                                        final View.OnClickListener onItemClick,
                                                        final NetRequest netRequest,
                                                        final String bookId,
                                                        final String type,
                                                        final int lastChapterIndex,
                                                        final boolean webCloudAble) {
        final boolean isHorizontal = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(R.string.app_name);
        if (isHorizontal) {
            builder.setWidthScale(0.896f);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        builder.setView(root);
        // The dialog is created before the rows because the sale-view code receives it; its
        // content root is filled afterwards.
        final AlertDialogBuilder dailog = builder.create();
        dailog.setLandscape(isHorizontal);
        dailog.setCanceledOnTouchOutside(false);

        // 创建行
        final LinearLayout tabRow = createCoinRow(activity, title, price, isHorizontal, subscribe, type, true,
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final boolean selected = !view.isSelected();
                        view.setSelected(selected);
                        if (onSelect != null) onSelect.onSelect(view, selected);
                    }
                },
                // 充值监听
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onConfirm != null) onConfirm.onConfirm(view);
                    }
                },
                // 取消监听
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClose != null) onClose.onClose(view);
                    }
                });
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The download state is compared with the downloading and waiting-to-download labels; in
        // either case the sale list and its scroll area are left out.
        boolean isDownload = TextUtils.equals(DownloadStatusUtils.getDownloadState(bookId), "正在下载")
                || TextUtils.equals(DownloadStatusUtils.getDownloadState(bookId), "等待下载");

        final LinearLayout tabPaidcontentLayout = new LinearLayout(activity);
        tabPaidcontentLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts GONE; fillSaleList shows it once valid sale data arrives, so a failed request
        // leaves only the footer visible.
        tabPaidcontentLayout.setVisibility(View.GONE);
        if (!isDownload) {
            final LinearLayout headerLayout = new LinearLayout(activity);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            final int topPadding = Utils.dipToPx(10);
            final int heightPadding = isHorizontal ? Utils.dipToPx(8) : 0;
            headerLayout.setPadding(topPadding, topPadding, topPadding, heightPadding);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, WRAP_CONTENT);
            tabPaidcontentLayout.addView(headerLayout, headerParams);

            View saleView = null;

            // 显示批量购买列表
            if (webCloudAble) {
                saleView = createSaleView(activity, isHorizontal, tabRow, tabPaidcontentLayout,
                        netRequest, bookId, lastChapterIndex, onItemClick, dailog);
            }

            // 构造滚动区域
            final ScrollView scrollView = new ScrollView(activity);
            addViewsToScroll(activity, scrollView, saleView);
            scrollView.setBackgroundResource(R.drawable.bg_batch_buy_header);

            headerLayout.addView(scrollView, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
        }
        root.addView(tabPaidcontentLayout, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
        // These paths start no sale request, so the footer is refreshed here to enable its buy
        // button.
        if (isDownload || !webCloudAble) {
            updateCoinBalance(AccountManager.getInstance().getUserInfo(), activity.getResources(), price, tabRow, true);
        }

        dailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key-up and returns true, so the dialog's own back handling
                // never cancels it, and closing is left to onClose, which gets null. Other keys,
                // including back's key-down, return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (onClose != null) {
                        onClose.onClose(null);
                    }
                    return true;
                }
                return false;
            }
        });

        // A cancel from any other source also reports onClose(null).
        dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onClose != null) onClose.onClose(null);
            }
        });

        if (activity != null && !activity.isFinishing()) {
            if (activity != null && activity instanceof TextViewerActivity) {
                ((TextViewerActivity) activity).canOpenPage(true);
            }
            dailog.show();

            // In landscape, after show(), the window is set to full width at the bottom with its
            // own background.
            if (isHorizontal) {
                Window window = dailog.getWindow();
                window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(FILL_PARENT, WRAP_CONTENT);
                window.setBackgroundDrawableResource(R.drawable.still_wordpage_backgroud);
            }
        }

        PageStatistics.onShow(activity);

        return dailog;
    }

    /**
     * Four pixel values, converted from dp by the callers, passed as a single argument; the fields
     * are public and mutable.
     */
    static class Padding {
        public int left;

        public int top;

        public int right;

        public int bottom;

        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}

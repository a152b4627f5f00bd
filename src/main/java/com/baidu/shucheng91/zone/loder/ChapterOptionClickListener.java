/*
 * Handles taps on option buttons in the batch buy dialog. A tap on a button tagged with a
 * GroupBean is saved on the popup for later replay, marks that option selected, fills the footer
 * and discount label, then sets the buy button to recharge or buy mode by comparing the price with
 * the user's coins. Any other tag opens the custom count view built by popup.createBuyView, posted
 * through the popup's main-thread uiHandler.
 */
package com.baidu.shucheng91.zone.loder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import cn.computron.stat.Analytics;

import java.util.ArrayList;

class ChapterOptionClickListener implements View.OnClickListener {

    /**
     * Raw list of option containers, filled by buildCustomButtons and, when there is a free group,
     * by the header; each holds a gift_box_confirm button and a checkbox.
     */
    final ArrayList optionViews;
    final MultiGroupBean bean;
    /**
     * Receives the scroll wrapper, passed as createBuyLayout's dialogView, while parentView is the
     * dialog root where the custom view is added.
     */
    final View parentContentView;
    final TextView buyTypeView;
    final ViewGroup parentView;
    final TextView discountText;
    final Button buyButton;
    final View footer;
    final ChapterBuyPopup popup;


    public ChapterOptionClickListener(ChapterBuyPopup popup, ArrayList optionViews, MultiGroupBean bean, TextView buyTypeView,
                               Button buyButton, View footer, TextView discountText, View parentContentView, ViewGroup parentView) {
        this.popup = popup;
        this.optionViews = optionViews;
        this.bean = bean;
        this.buyTypeView = buyTypeView;
        this.buyButton = buyButton;
        this.footer = footer;
        this.parentContentView = parentContentView;
        this.discountText = discountText;
        this.parentView = parentView;
    }

    @Override
    public void onClick(final View v) {
        // Debounced per view with a 500 window; programmatic taps on different buttons are not
        // blocked by each other.
        if (!Utils.canClick(v.hashCode(), 500)) {
            return;
        }
        Object tag = v.getTag();
        boolean isText = tag instanceof MultiGroupBean.GroupBean;
        if (isText) {
            // Saved so userInfoListener can replay this tap after an account change.
            popup.pendingView = v;
            popup.pendingClickListener = this;
            for (int i = 0; i < optionViews.size(); i++) {
                View buttonView = (View) optionViews.get(i);
                // A container counts as selected when its gift_box_confirm button is the tapped
                // view; only that container shows its checkbox.
                boolean isSelected = v == buttonView.findViewById(R.id.gift_box_confirm);
                buttonView.setSelected(isSelected);
                if (isSelected) {
                    buttonView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                } else {
                    buttonView.findViewById(R.id.checkbox).setVisibility(View.GONE);
                }
            }
        }

        if (isText) {
            if (bean.getUser().getBuyType() == 1) {
                buyTypeView.setVisibility(View.VISIBLE);
            } else {
                buyTypeView.setVisibility(View.INVISIBLE);
            }
            // Clears leftover recharge and URL tags before the balance check writes new ones.
            buyButton.setTag(R.id.tag_image_url, null);
            buyButton.setTag(R.id.tag, null);
            final MultiGroupBean.GroupBean item = (MultiGroupBean.GroupBean) tag;
            popup.bindGroupInfo(item, footer);
            popup.bindDiscountText(item.getBookDiscount(), bean.getDown().getVip10(),
                    bean.getDown().getDiscount_type(), discountText);

            // Balance check
            final long money = item.getBookPrice();
            UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
            // Example: price 150 against 100 coins and 20 gift coins gives a lack of 30, appended
            // to the pay URL, and puts the button in recharge mode. Without cached user info the
            // button stays in buy mode.
            if (userInfo != null && money > userInfo.getUserPandaCoin() + userInfo.getUserPandaGiftCoin()) {
                long lack = (long) (money - (userInfo.getUserPandaCoin() + userInfo.getUserPandaGiftCoin()));
                String payUrl = bean.getUser().getPayUrl() + lack;
                ResultMessage failMessage = popup.buildRechargeMessage("", payUrl);
                buyButton.setText(R.string.batch_buy_recharge);
                buyButton.setTag(R.id.tag, "recharge");
                buyButton.setTag(failMessage);
            } else {
                if (money == 0) {
                    buyButton.setText(R.string.cartoon_download_enter_count);
                } else {
                    buyButton.setText(R.string.batch_buy_now);
                }
                // Copies the group and its purchase URL so createButtonListener's default path can
                // send PURCHASE or FREE.
                buyButton.setTag(tag);
                buyButton.setTag(R.id.tag_image_url, v.getTag(R.id.tag_image_url));
            }
        } else {
            Analytics.onEvent(v.getContext(), "batchBuyPopup_custom_number");
            final View customView = popup.createBuyView(bean);
            popup.uiHandler.post(new ShowCustomViewRunnable(this, customView));
        }
    }
}

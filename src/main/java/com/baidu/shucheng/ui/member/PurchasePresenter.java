package com.baidu.shucheng.ui.member;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.netprotocol.PurchaseMember;

/** What the VIP purchase screen asks of its presenter. */
public interface PurchasePresenter {

    void start();

    void stop();

    /** Loads the VIP cards on sale. */
    void requestPurchase();

    /** True while a placed order waits for the pay app's answer. */
    boolean isOrderPending();

    /** Back from a pay app after an auto-renew signing: its outcome is checked. */
    void checkPendingEntrust();

    void onDestroy();

    void openExplainUrl();

    void openUrl(String url);

    /** A card's buy button: the purchase dialog of that card. */
    void onVipCardSelected(PurchaseMember.VipCardBean card);

    void onWechatVipClick(PurchaseMember.VipCardBean card);

    void onAlipayVipClick(PurchaseMember.VipCardBean card);

    /** The toolbar fades in while the list scrolls past the banner. */
    void attachScrollListener(RecyclerView recyclerView, View toolbarView, View navigationView, int bannerHeight);
}

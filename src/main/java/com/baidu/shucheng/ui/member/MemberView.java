package com.baidu.shucheng.ui.member;

import android.app.Activity;

import com.baidu.netprotocol.PurchaseMember;

/** The VIP purchase screen as its presenter drives it. */
public interface MemberView {

    void setPresenter(MemberPurchasePresenter presenter);

    /** The cards on sale; null empties the list. */
    void showMember(PurchaseMember member);

    void showError();

    void showWaiting();

    void hideWaiting();

    void onPayStarted();

    void onPayFinished();

    void close();

    Activity getActivity();
}

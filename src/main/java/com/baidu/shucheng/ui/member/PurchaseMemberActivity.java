/*
 * Hosts the VIP purchase screen. It builds the card list and the retry view, then creates the
 * presenter with a purchase dialog. From there it mostly forwards: list taps arrive through
 * MemberActionListener and go to the presenter, and the presenter calls back through MemberView to
 * fill the list, show the error view or close the page. On every resume the presenter is asked to
 * check an auto-renew signing the user may be returning from.
 */
package com.baidu.shucheng.ui.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.member.vip.MemberActionListener;
import com.baidu.shucheng.ui.member.vip.MemberAdapter;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

/**
 * The VIP purchase page: the VIP cards on sale (MemberAdapter) and, for the card the user picks,
 * the purchase dialog (MemberPurchaseDialog); MemberPurchasePresenter drives both.
 */
public class PurchaseMemberActivity extends BaseActivity implements MemberView, MemberActionListener {

    /**
     * Assigned only in setPresenter, yet onCreate calls requestPurchase right after constructing
     * the presenter, so that constructor must hand itself over through setPresenter first.
     */
    private MemberPurchasePresenter presenter;
    private MemberAdapter adapter;
    private View errorView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PurchaseMemberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_member);
        RecyclerView list = findViewById(R.id.member_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter();
        list.setAdapter(adapter);
        errorView = findViewById(R.id.member_error);
        // A tap on the error view reloads the cards, and showMember hides the error view again
        // once they arrive.
        errorView.setOnClickListener(v -> presenter.requestPurchase());
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        new MemberPurchasePresenter(this, new MemberPurchaseDialog(this));
        presenter.requestPurchase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including coming back from WeChat or Alipay after an
        // auto-renew signing, whose outcome PayHelper leaves to be checked at that point.
        presenter.checkPendingEntrust();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(MemberPurchasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMember(PurchaseMember member) {
        errorView.setVisibility(View.GONE);
        // Per MemberView, a null member empties the list.
        adapter.setMember(member);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWaiting() {
        showWaiting(false, 0);
    }

    @Override
    public void onPayStarted() {
    }

    @Override
    public void onPayFinished() {
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onUrlClick(String url) {
        presenter.openUrl(url);
    }

    @Override
    public void onBuyClick(PurchaseMember.VipCardBean card) {
        presenter.onVipCardSelected(card);
    }

    @Override
    public void onLoginClick(PurchaseMember.VipCardBean card) {
        // The tapped card is not passed on; only the login screen opens.
        LoginActivity.start(this);
    }

    @Override
    public void onMoreClick(PurchaseMember.VipCardBean card) {
        presenter.openExplainUrl();
    }
}

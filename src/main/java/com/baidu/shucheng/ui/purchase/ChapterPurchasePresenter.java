/*
 * Specialises the purchase presenter for one purchase key. Both request URLs are built from
 * purchaseKey, and polling runs without metadata toasts. After the base handling, cancel, order
 * error, poll timeout and success are each announced as broadcasts to the rest of the app.
 */
package com.baidu.shucheng.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.BroadcastUtils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

public class ChapterPurchasePresenter extends AbstractPurchaseDialogPresenter {

    private String purchaseKey;

    public ChapterPurchasePresenter(PurchaseDialogContract<AbstractPurchaseDialogPresenter> view) {
        super(view);
    }

    /**
     * Copies the three values pollPayState stored in the success message bundle into a local
     * broadcast. The keys must match the ones written there, or the extras arrive null.
     */
    private void broadcastPurchaseSuccess(Message message) {
        Bundle bundle = message.getData();
        Intent intent = new Intent();
        intent.setAction("com.nd.android.pandareader.action.PurchaseSuccess");
        intent.putExtra(
                "com.nd.android.pandareader.action.PurchaseBookId",
                bundle.getString("com.nd.android.pandareader.action.PurchaseBookId"));
        intent.putExtra(
                "com.nd.android.pandareader.action.PurchaseChapterId",
                bundle.getString("com.nd.android.pandareader.action.PurchaseChapterId"));
        intent.putExtra(
                "com.nd.android.pandareader.action.PurchaseUrl",
                bundle.getString("com.nd.android.pandareader.action.PurchaseUrl"));
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
    }

    @Override
    protected void onOrderError() {
        super.onOrderError();
        BroadcastUtils.sendBroadcast("com.nd.android.pandareader.action.PurchaseError");
    }

    @Override
    protected String getInquiryUrl() {
        return UrlBuilder.buildInquiryUrl(purchaseKey);
    }

    @Override
    protected void onPollTimeout() {
        super.onPollTimeout();
        BroadcastUtils.sendBroadcast("com.nd.android.pandareader.action.PurchaseError");
    }

    @Override
    protected String getPayUrl() {
        return UrlBuilder.buildPayUrl(purchaseKey, payType);
    }

    @Override
    public void startPayment() {
        super.startPayment();
    }

    /**
     * Ignores the order text and swaps the central spinner for the failure image; clearAnimation
     * runs only on that icon, so the two side spinners keep turning.
     */
    @Override
    protected void showPayPending(String purchaseOrder) {
        view.showLoadingError();
    }

    @Override
    public void onCancel() {
        dismiss();
        BroadcastUtils.sendBroadcast("com.nd.android.pandareader.action.PurchaseCancel");
    }

    /**
     * The one-argument constructor leaves purchaseKey null. This one sets the key after the base
     * constructor has registered the presenter, and no URL is built during that registration.
     */
    public ChapterPurchasePresenter(PurchaseDialogContract<AbstractPurchaseDialogPresenter> view, String purchaseKey) {
        this(view);
        this.purchaseKey = purchaseKey;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }

    /**
     * Reports the bought chapter, asks AccountManager to refresh the membership state and closes
     * the dialog.
     */
    @Override
    protected void onPurchaseSuccess(Message message) {
        ToastUtil.showToast(R.string.purchase_chapter_bought);
        broadcastPurchaseSuccess(message);
        AccountManager.getInstance().refreshMemberState(true);
        dismiss();
    }

}

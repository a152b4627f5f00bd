package com.baidu.shucheng.ui.purchase;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Presenter for paying a placed order (orderKey) of the signed-in user: its state is asked for
 * until the service confirms it, and the confirmation's message is shown.
 */
class OrderPurchasePresenter extends AbstractPurchaseDialogPresenter {

    private final String orderKey;

    OrderPurchasePresenter(PurchaseDialogContract<AbstractPurchaseDialogPresenter> view, String orderKey) {
        super(view);
        this.orderKey = orderKey;
    }

    @Override
    protected String getInquiryUrl() {
        return UrlBuilder.buildInquiryUrl(orderKey);
    }

    @Override
    protected String getPayUrl() {
        return UrlBuilder.buildPayUrl(orderKey, payType);
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    /** The confirmation's message ({"text": ..}) is shown and the dialog closes. */
    @Override
    protected void showPayPending(String purchaseOrder) {
        try {
            JsonObject toast = new JsonParser().parse(purchaseOrder).getAsJsonObject();
            ToastUtil.showToast(toast.get("text").getAsString());
        } catch (RuntimeException e) {
            // a message without text shows nothing
        }
        AccountManager.getInstance().refreshMemberState(true);
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }
}

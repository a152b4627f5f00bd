package com.baidu.shucheng.ui.purchase;

/**
 * What the cash purchase dialog asks of its presenter.
 */
public interface PurchasePresenterContract {

    void start();

    void stop();

    /** Loads what the purchase costs and shows the dialog. */
    void checkOrder();

    void selectAlipay();

    void selectMemberPay();

    /** Places the order and hands it to the chosen way to pay. */
    void startPayment();

    /** The dialog was closed without paying. */
    void onCancel();
}

package com.nd.android.pandareader.zone.unicom;

/**
 * A Unicom recharge order, paid with the SMS code the user received.
 */
public class UnicomOrderRequest {

    public String payCode;
    public String userCode;
    public String orderId;
    public int orderType;
    public int orderCount;
    public String account;
    public String productId;
    public String productDesc;
    public String smsCode;
}

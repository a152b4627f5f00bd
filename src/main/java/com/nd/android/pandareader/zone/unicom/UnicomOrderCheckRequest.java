package com.nd.android.pandareader.zone.unicom;

/**
 * Asks whether a Unicom recharge order was paid.
 */
public class UnicomOrderCheckRequest {

    public String userCode;
    public String orderId;
    public int checkType;
    public String remark;
}

package com.nd.android.pandareader.zone.recharge;

/**
 * A request for the SMS code of a Unicom recharge.
 */
public class RechargeRequest {

    public String userCode;
    public String payCode;
    public int type;
    public int source;
    public String orderType;
}

// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader): whether an order was paid.
package com.zte.woreader.third.response;

public class FeeisOrderMessage {

    private final boolean isorder;
    private final FeeOrderInfo feeOrderInfo;

    public FeeisOrderMessage(boolean isorder, FeeOrderInfo feeOrderInfo) {
        this.isorder = isorder;
        this.feeOrderInfo = feeOrderInfo;
    }

    public boolean getIsorder() {
        return isorder;
    }

    public FeeOrderInfo getFeeOrderInfo() {
        return feeOrderInfo;
    }
}

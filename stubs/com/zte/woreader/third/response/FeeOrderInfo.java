// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader): the SDK's id of an order.
package com.zte.woreader.third.response;

public class FeeOrderInfo {

    private final String woorderid;

    public FeeOrderInfo(String woorderid) {
        this.woorderid = woorderid;
    }

    public String getWoorderid() {
        return woorderid;
    }
}

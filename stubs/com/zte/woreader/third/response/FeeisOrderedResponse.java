// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader): the answer to an order check.
package com.zte.woreader.third.response;

public class FeeisOrderedResponse {

    private final String code;
    private final FeeisOrderMessage message;

    public FeeisOrderedResponse(String code, FeeisOrderMessage message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public FeeisOrderMessage getMessage() {
        return message;
    }
}

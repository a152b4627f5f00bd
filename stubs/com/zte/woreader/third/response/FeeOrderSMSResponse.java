// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader): the answer to an order request.
package com.zte.woreader.third.response;

public class FeeOrderSMSResponse {

    private final String code;
    private final String message;

    public FeeOrderSMSResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

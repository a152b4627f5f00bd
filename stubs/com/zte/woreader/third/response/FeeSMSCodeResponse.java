// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader): the answer to an SMS-code request.
package com.zte.woreader.third.response;

public class FeeSMSCodeResponse {

    private final String code;
    private final String message;

    public FeeSMSCodeResponse(String code, String message) {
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

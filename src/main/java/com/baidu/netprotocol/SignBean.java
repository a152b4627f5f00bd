package com.baidu.netprotocol;

import com.baidu.shucheng.net.model.ApiResponse;

/**
 * The answer to a sign-in (the envelope: code 0 when the day is signed, the message to show).
 */
public class SignBean extends ApiResponse {

    public SignBean(String json) {
        super(json);
    }
}

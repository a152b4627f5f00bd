package com.baidu.shucheng.net.response;

import com.baidu.shucheng.net.model.ApiResponse;

/** The answer of the account endpoints: the common envelope. */
public class LoginResponse extends ApiResponse {
}

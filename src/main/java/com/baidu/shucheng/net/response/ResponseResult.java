package com.baidu.shucheng.net.response;

import com.baidu.shucheng.net.model.ApiResponse;

/** The common envelope, under the name the sign-in page uses. */
public class ResponseResult extends ApiResponse {
}

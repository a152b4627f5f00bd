package com.baidu.shucheng.net.response;

import com.baidu.shucheng.net.model.ApiResponse;

/** The answer of the comment endpoints: the common envelope. */
public class CommentResponse extends ApiResponse {
}

package com.baidu.shucheng.net.result;

import com.baidu.shucheng.net.model.ApiResponse;

/** The common envelope, under the name the bookshelf helpers use. */
public class NetResponse extends ApiResponse {
}

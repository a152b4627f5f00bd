package com.baidu.shucheng.ui.download;

/**
 * The HTTP method of a DownloadManager request.
 */
public enum HttpMethod {
    get, post
}

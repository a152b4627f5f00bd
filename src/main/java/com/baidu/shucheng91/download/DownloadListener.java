package com.baidu.shucheng91.download;

import lib.core.net.http.HttpRequest;

/**
 * A screen's follower of one download of the download service (its progress and end), handed to
 * DownloadServiceProxy.startDownload.
 */
public interface DownloadListener extends HttpRequest.Callback {
}

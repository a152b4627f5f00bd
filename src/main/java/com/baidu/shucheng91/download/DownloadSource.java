package com.baidu.shucheng91.download;

/**
 * How a download reads its source: {@code get} fetches the url with an HTTP GET.
 */
public enum DownloadSource {
    get
}

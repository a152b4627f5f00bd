package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.image.NetRequest;

/**
 * Fetches a url's answer as text.
 */
public class FormatUtils {

    private final DownloadSource source;

    private FormatUtils(DownloadSource source) {
        this.source = source;
    }

    public static FormatUtils create(DownloadSource source) {
        return new FormatUtils(source);
    }

    /** The answer's text, or null when the url cannot be read. The id tags the request. */
    public String getStringValue(String url, int id) {
        if (source != DownloadSource.get || url == null) {
            return null;
        }
        return new NetRequest().pullSync(NetRequest.RequestType.ACT, id, url, String.class);
    }

    /** The download dialog's line: the file's name and size, e.g. "book.txt (1.2 KB)". */
    public static String formatDownloadInfo(String name, int size) {
        return name + " (" + com.baidu.shucheng91.util.Utils.formatFileSize(size) + ")";
    }
}

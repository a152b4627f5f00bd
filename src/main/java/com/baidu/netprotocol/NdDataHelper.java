package com.baidu.netprotocol;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;

/**
 * Requests to the book service that screens make and wait for (call them off the main thread).
 */
public class NdDataHelper {

    /** Reports a finished share to the book service; null when the report failed. */
    public static ShareResultEntity shareCbServer(String opKey) {
        String url = UrlBuilder.build("/share/callback?op_key=" + UrlBuilder.encode(opKey));
        return new NetRequest().pullSync(NetRequest.RequestType.ACT, 0, url, ShareResultEntity.class);
    }
}

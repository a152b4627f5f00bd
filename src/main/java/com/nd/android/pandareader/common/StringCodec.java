package com.nd.android.pandareader.common;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.Utils;

/** URL text coding for the older callers. */
public class StringCodec {

    public static String encode(String value) {
        return Utils.urlEncode(value);
    }

    /** URL-decodes the value; text that cannot be decoded comes back as it is. */
    public static String decode(String value) {
        return Utils.decode(value, value);
    }

    public static String appendCommonParams(String url) {
        return UrlBuilder.appendCommonParams(url);
    }
}

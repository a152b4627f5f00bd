package com.nd.android.pandareaderlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL encoding in a named charset. */
public class UrlEncoder {

    /** The value URL-encoded; "" for null, the value itself when the charset is unknown. */
    public static String encode(String value, String charset) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

package com.baidu.shucheng91.util;

/** Signatures that a request carries so that the service can tell its parts were not changed. */
public class SignUtil {

    /** The MD5 (lower-case hex) of the device id followed by the book id; null parts count as "". */
    public static String sign(String deviceId, String bookId) {
        return Utils.hash((deviceId == null ? "" : deviceId) + (bookId == null ? "" : bookId));
    }
}

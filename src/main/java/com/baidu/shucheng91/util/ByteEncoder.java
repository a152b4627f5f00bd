package com.baidu.shucheng91.util;

import android.util.Base64;

/** Bytes as text. */
public class ByteEncoder {

    /** The bytes in Base64 without line breaks; "" for none. */
    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

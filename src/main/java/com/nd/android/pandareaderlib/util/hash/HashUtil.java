package com.nd.android.pandareaderlib.util.hash;

import java.security.MessageDigest;

/** MD5 digests as lower-case hex text. */
public class HashUtil {

    /** The MD5 of the text's UTF-8 bytes; null for null. */
    public String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

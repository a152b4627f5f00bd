/*
 * Makes the URL that tells the book service an order was paid. The signature is the lowercase hex
 * MD5 of orderId, payKey, tradeId, userId and the key joined in that order, taken over the raw
 * values before they are URL-encoded. The key itself does not appear in the URL.
 */
package com.nd.android.pandareader.common;

import com.baidu.shucheng91.common.UrlBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the book service's notice of a paid order, signed with the MD5 of its values and the key.
 */
public class PayUrlSigner {

    public static String buildNotifyUrl(String orderId, String payKey, String tradeId, String userId, String signKey) {
        String sign = md5(orderId + payKey + tradeId + userId + signKey);
        return UrlBuilder.build("/pay/notify?orderid=" + UrlBuilder.encode(orderId) + "&paykey=" + UrlBuilder.encode(payKey)
                + "&tradeid=" + UrlBuilder.encode(tradeId) + "&userid=" + UrlBuilder.encode(userId) + "&sign=" + sign);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x gives two lowercase digits for each byte, negative bytes included (-1
                // becomes ff), so the signature is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

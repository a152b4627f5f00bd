/*
 * Splits the answer on ";" and matches each part by its leading key, skipping a part that matches
 * no key. An empty or null answer, or a missing part, leaves that getter returning null.
 */
package com.baidu.shucheng.ui.view.webview.pay.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer "resultStatus={9000};result={...};memo={...}" split into its parts
 * (9000 paid, 8000 being processed, 6001 cancelled, other failed).
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String part : raw.split(";")) {
            // resultStatus must be tested before result, because it also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int start = part.indexOf(prefix);
        // The value runs from just after "key={" to the last "}" of the part, so "memo={ok}" gives
        // "ok". A part without both gives "".
        int end = part.lastIndexOf('}');
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return part.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}

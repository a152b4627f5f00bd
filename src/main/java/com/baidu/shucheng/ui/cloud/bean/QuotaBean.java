/*
 * Reads the disk's total and used byte counts from the answer text after CloudResponse has taken
 * it. Missing keys, or text that is not JSON, leave both counts at 0.
 */
package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONObject;

/** The disk's space: "total" and "used" bytes. */
public class QuotaBean extends CloudResponse {

    private long quota;
    private long used;

    public QuotaBean(String text) {
        super(text);
        try {
            JSONObject json = new JSONObject(text);
            quota = json.optLong("total");
            used = json.optLong("used");
        } catch (Exception e) {
            // an error answer
        }
    }

    public long getQuota() {
        return quota;
    }

    public long getUsed() {
        return used;
    }
}

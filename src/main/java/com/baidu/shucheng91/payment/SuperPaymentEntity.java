package com.baidu.shucheng91.payment;

import android.text.TextUtils;

import com.baidu.shucheng91.util.Utils;

/**
 * Shared base that derives the subject and timestamp from getId and getItemId.
 */
public abstract class SuperPaymentEntity implements PaymentEntity {
    @Override
    public long getTimestamp() {
        // Reads the subject as a number, passing -1L as the fallback.
        return Utils.parseLong(this.getSubject(), -1L);
    }

    /**
     * Uses getId when it is non-empty. Otherwise uses the second "_" part of getItemId: "a_123_b"
     * gives "123". With no "_" it returns null.
     */
    @Override
    public String getSubject() {
        String string2 = TextUtils.isEmpty(this.getId()) ? null : this.getId();
        if (string2 != null) return string2;
        if (TextUtils.isEmpty(this.getItemId())) {
            return string2;
        }
        String[] arrstring = this.getItemId().split("_");
        if (arrstring == null) return string2;
        if (arrstring.length <= 1) return string2;
        string2 = arrstring[1];
        return string2;
    }
}

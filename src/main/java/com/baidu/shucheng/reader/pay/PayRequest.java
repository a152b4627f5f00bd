package com.baidu.shucheng.reader.pay;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/**
 * A chapter that a load found not readable yet, with the way it is to be paid: its pay state is
 * worked out by PayManager when it is asked for.
 */
public class PayRequest {

    private final ZoneChapter chapter;
    private final PayManager.PayMode mode;

    public PayRequest(ZoneChapter chapter, PayManager.PayMode mode) {
        this.chapter = chapter;
        this.mode = mode;
    }

    public PayInfo getPayInfo() {
        return PayManager.getPayInfo(chapter, mode);
    }
}

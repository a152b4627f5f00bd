package com.baidu.shucheng91.common;

import com.baidu.netprotocol.AudioCheckChapterBean;

/**
 * Turns the buy check of audio chapters into a check result: 5 when nothing is left to pay, 0 with
 * the title, price, chapter count and buy link otherwise, -90 without a check.
 */
public class CheckBuyRequest {

    private final AudioCheckChapterBean bean;

    public CheckBuyRequest(AudioCheckChapterBean bean) {
        this.bean = bean;
    }

    public CheckBuyResultMessage getResult() {
        if (bean == null || bean.getData() == null) {
            return new CheckBuyResultMessage(-90);
        }
        AudioCheckChapterBean.DataBean data = bean.getData();
        CheckBuyResultMessage result = new CheckBuyResultMessage(data.getChapterCount() > 0 ? 0 : 5);
        result.setAudioCheck(data.getTitle(), data.getPrice(), data.getChapterCount(), data.getBuyUrl());
        return result;
    }
}

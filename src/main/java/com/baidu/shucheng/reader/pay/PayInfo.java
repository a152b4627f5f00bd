/*
 * Mutable payment outcome for a chapter: a state plus coin and free counts, a message and a
 * PayResultBean. PaidChapter.isReadable reads only the state, treating PREPARE and NET_ERROR as
 * readable and the other four states as not.
 */
package com.baidu.shucheng.reader.pay;

import com.baidu.netprotocol.PayResultBean;

public class PayInfo {

    public enum PayState {
        PREPARE,
        NOT_LOGIN,
        NET_ERROR,
        NOT_PAY,
        COIN_NOT_ENOUGH,
        BOOK_REMOVED
    }

    private PayState state;
    private int coinCount;
    private int freeCount;
    private String message;
    private PayResultBean payResult;

    /**
     * Counts start at zero, and the message and pay result at null, until set.
     */
    public PayInfo(PayState state) {
        this.state = state;
    }

    public void setState(PayState state) {
        this.state = state;
    }

    public PayState getState() {
        return state;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public PayResultBean getPayResult() {
        return payResult;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setPayResult(PayResultBean payResult) {
        this.payResult = payResult;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public PayInfo(PayState state, String message) {
        this.state = state;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }
}

package com.baidu.netprotocol;

/**
 * Whether the user bought an EPUB book (the server's buy info, kept by CacheLoader).
 */
public class EpubBuyInfoBean {
    private boolean buy;

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }
}

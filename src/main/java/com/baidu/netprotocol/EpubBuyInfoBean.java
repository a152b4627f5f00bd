package com.baidu.netprotocol;

/**
 * Whether the user bought an EPUB book (the server's buy info, kept by CacheLoader).
 */
public class EpubBuyInfoBean {
    private boolean buy;
    /** 2: free for a time to everyone, 3 or 4: free to VIP members, until book_free_date. */
    private int book_free_type;
    private String book_free_date;
    /** The server's state of the buy (4 and 5: free to VIP members). */
    private int status;

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public int getStatus() {
        return status;
    }

    public int getBookFreeType() {
        return book_free_type;
    }

    public String getBookFreeDate() {
        return book_free_date;
    }
}

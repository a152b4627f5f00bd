package com.baidu.netprotocol;

/**
 * A book's catalogue information as the reader menu reads it: the book's status (2 and 3: no
 * free-time notice) and its VIP and active free periods ("start|end" times).
 */
public class BookChapterCatalogBean {
    private int status;
    private String vip_time_info;
    private String active_info;
    private String ad_type;
    private int discount_type;
    private int is_vip;
    private int vip_discount;

    public int getStatus() {
        return status;
    }

    public String getVipTimeInfo() {
        return vip_time_info;
    }

    public String getActiveinfo() {
        return active_info;
    }

    /** The book's ad-free reading type ("0" or empty: none). */
    public String getAd_type() {
        return ad_type;
    }

    /** How the book is discounted (3 and 4: a VIP period applies). */
    public int getDiscount_type() {
        return discount_type;
    }

    /** 1: the book is a VIP book. */
    public int getIs_vip() {
        return is_vip;
    }

    /** 1: VIP readers get a discount instead of a free period. */
    public int getVip_discount() {
        return vip_discount;
    }
}

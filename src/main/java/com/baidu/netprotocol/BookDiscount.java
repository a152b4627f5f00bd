/*
 * Carries a book's discount as plain fields that Gson fills as part of a book detail, or that a
 * caller sets. Every field but limit_discount has a setter, so that flag has no setter here.
 */
package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * A discount on the book in its detail (percent), valid from start_time to end_time.
 */
public class BookDiscount implements Serializable {

    private int discount;
    private int discount_type;
    /**
     * The times stay strings exactly as sent; nothing here parses them or checks that the start
     * comes before the end.
     */
    private String start_time;
    private String end_time;
    private boolean limit_discount;

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public boolean isLimitDiscount() {
        return limit_discount;
    }
}

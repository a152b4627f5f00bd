package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * The book's limited price offer in its detail: price in cents, the offer window, limited
 * discount or limited free reading.
 */
public class BookPrice implements Serializable {

    private int price;
    private String start_time;
    private String end_time;
    private String type_desc;
    private String type_time;
    private boolean limit_discount;
    private boolean limit_read;

    public int getPrice() {
        return price;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType_desc() {
        return type_desc;
    }

    public String getType_time() {
        return type_time;
    }

    public boolean isLimitDiscount() {
        return limit_discount;
    }

    public boolean isLimitRead() {
        return limit_read;
    }
}

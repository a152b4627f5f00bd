package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A book's price information from the server; the reader uses the number of free chapters.
 */
public class BookPriceBean {
    private int freechapter;
    /** 1: the book may be read aloud (the default when the server does not say). */
    private int voice_read = 1;
    /** The server's text for a book that may not be read aloud (empty: the app's own text). */
    private String toast;
    private int is_epub;
    private int is_free;
    /** The chapter price after the book's discount (coins). */
    private int discount_price;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static BookPriceBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookPriceBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public boolean canVoiceRead() {
        return voice_read == 1;
    }

    public String getToast() {
        return toast;
    }

    /** 1: the book is an EPUB sold whole. */
    public int isEpub() {
        return is_epub;
    }

    /** The book (or chapter offered) costs nothing. */
    public boolean isFree() {
        return is_free == 1;
    }

    public int getFreechapter() {
        return freechapter;
    }

    public void setFreechapter(int freechapter) {
        this.freechapter = freechapter;
    }

    /** The price of a chapter after the book's discount (coins; 0 when none is given). */
    public int getDiscountPrice() {
        return discount_price;
    }
}

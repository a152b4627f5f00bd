package com.baidu.shucheng91.common;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The answer of the buy and download endpoints: the common envelope (code, msg, data) plus the
 * purchase fields (coins, bought chapters and books, chapter URLs). resultCode is the app's own
 * outcome of a buy (0, 5, -9, -12 ...), set by the code that builds the message.
 */
public class ResultMessage {

    /** A book that a batch purchase added. */
    public static class BookEntry {
        public String bookId;
        public String bookName;
        public String cover;
        public String isAvailable;
    }

    private int code;
    private String msg;
    private JsonElement data;
    private int resultCode;
    private String status;
    private String errorCode;
    private String pageUrl;
    private long coins;
    private long giftCoins;
    private long userCoin;
    private long giftCoin;
    private long buyCount;
    private int buyPrice;
    private long buyOriginalPrice;
    private HashMap<String, String> urlMap;
    private HashMap<String, String> chapterMap;
    private HashMap<String, Integer> chapterStates;
    private ArrayList<BookEntry> bookEntries;
    private ArrayList<PayItem> payItems;

    public ResultMessage() {
    }

    public ResultMessage(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getCode() {
        return code;
    }

    /** Sets the service code from its text (text that is no number sets -1). */
    public void setCode(String code) {
        try {
            this.code = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            this.code = -1;
        }
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    /** The data as JSON text, a string value as itself. */
    public String getResult() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public long getCoins() {
        return coins;
    }

    public long getGiftCoins() {
        return giftCoins;
    }

    public long getUserCoin() {
        return userCoin;
    }

    public long getGiftCoin() {
        return giftCoin;
    }

    /** Chapter id to its download URL. */
    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }

    public HashMap<String, String> getChapterMap() {
        return chapterMap;
    }

    public HashMap<String, Integer> getChapterStates() {
        return chapterStates;
    }

    public ArrayList<BookEntry> getBookEntries() {
        return bookEntries;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setUserCoin(long userCoin) {
        this.userCoin = userCoin;
    }

    public void setGiftCoin(long giftCoin) {
        this.giftCoin = giftCoin;
    }

    /** The ways to pay what is missing (a recharge page, first). */
    public ArrayList<PayItem> getPayItems() {
        return payItems;
    }

    public void setPayItems(ArrayList<PayItem> payItems) {
        this.payItems = payItems;
    }

    /** How many chapters the purchase covers (0: nothing to buy). */
    public long getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(long buyCount) {
        this.buyCount = buyCount;
    }

    /** What the purchase costs now (coins). */
    public int getPrice() {
        return buyPrice;
    }

    public void setPrice(int price) {
        this.buyPrice = price;
    }

    /** What it costs without a discount (coins). */
    public long getOriginalPrice() {
        return buyOriginalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.buyOriginalPrice = originalPrice;
    }

    /** The user's coins (= getUserCoin). */
    public long getBalance() {
        return userCoin;
    }

    /** The user's gift coins (= getGiftCoin). */
    public long getGiftBalance() {
        return giftCoin;
    }
}

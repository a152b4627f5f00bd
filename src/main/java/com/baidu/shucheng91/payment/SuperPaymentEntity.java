/*
 * Base for payment entities. It derives a subject and a timestamp from the id or item id, stores
 * the order fields of PaymentEntity, and gives empty defaults for the item-form members that
 * subclasses override. getSubject, getTimestamp, getTitle and isValid go through the overridable
 * getters, so a subclass that changes getId, getItemId or getName changes their results too.
 */
package com.baidu.shucheng91.payment;

import android.text.TextUtils;

import com.baidu.shucheng91.util.Utils;

public abstract class SuperPaymentEntity implements PaymentEntity {
    @Override
    public long getTimestamp() {
        // Parses the subject as a long, with -1L passed as the fallback; an item id "font_123"
        // with no id gives 123.
        return Utils.parseLong(this.getSubject(), -1L);
    }

    @Override
    public String getSubject() {
        // A non-empty id wins. Otherwise the second "_"-separated part of the item id is used, so
        // "a_42_b" gives "42", while an item id without "_" gives null.
        String string2 = TextUtils.isEmpty(this.getId()) ? null : this.getId();
        if (string2 != null) return string2;
        if (TextUtils.isEmpty(this.getItemId())) {
            return string2;
        }
        String[] arrstring = this.getItemId().split("_");
        if (arrstring == null) return string2;
        if (arrstring.length <= 1) return string2;
        string2 = arrstring[1];
        return string2;
    }

    // The order fields of PaymentEntity, kept here for the entities that only describe an item
    // (TypefaceEntity); SimplePaymentEntity keeps its own.
    private String currency;
    private String tradeNo;
    private String orderId;
    private String description;
    private String sign;
    private String title;
    private String extra;
    private String payUrl;
    private String channel;
    private String notifyUrl;
    private String timeStampText;
    /**
     * Only status 1 counts as paid in isPaid.
     */
    private int status;
    /**
     * Kept apart from status, so selecting an entity does not mark it paid.
     */
    private boolean selected;

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String getTradeNo() {
        return tradeNo;
    }

    @Override
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getPayUrl() {
        return payUrl;
    }

    @Override
    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getTitle() {
        // Only a null title falls back to the name; an empty title is returned as it is.
        return title != null ? title : getName();
    }

    /**
     * Goes through the String overload, so a subclass that overrides only that one also gets int
     * prices; in this base the value is dropped.
     */
    @Override
    public void setPrice(int price) {
        setPrice(String.valueOf(price));
    }

    /** The price as the item form gives it (text); this base keeps none. */
    public void setPrice(String price) {
    }

    @Override
    public int getQuantity() {
        return 1;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void setTimestamp(String timeStamp) {
        this.timeStampText = timeStamp;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getId()) || !TextUtils.isEmpty(getItemId());
    }

    @Override
    public boolean isPaid() {
        return status == 1;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    // The item form's members (TypefaceEntity overrides them): a resource of the book service with
    // its id parts, where it is fetched from and stored, its price state and purchase texts. This
    // base has no such item.

    public String getSubId() {
        return null;
    }

    public void setSubId(String subId) {
    }

    public String getLegacyId() {
        return null;
    }

    public void setLegacyId(String legacyId) {
    }

    public void setItemId(String itemId) {
    }

    public String getBaseUrl() {
        return null;
    }

    public void setBaseUrl(String baseUrl) {
    }

    public String getRelativePath() {
        return null;
    }

    public void setRelativePath(String relativePath) {
    }

    public int getResourceType() {
        return 0;
    }

    public void setResourceType(int resourceType) {
    }

    public int getPriceState() {
        return 0;
    }

    public void setPriceState(int priceState) {
    }

    public int getPaymentHite() {
        return 0;
    }

    public String getBuyMessageFormat() {
        return null;
    }

    public void setBuyMessageFormat(String buyMessageFormat) {
    }

    public String getBuyMessageValue() {
        return null;
    }

    public void setBuyMessageValue(String buyMessageValue) {
    }

    public String getFromRoChapter() {
        return null;
    }

    public void setFromRoChapter(String fromRoChapter) {
    }

    public String getResultMsg() {
        return null;
    }

    public void setResultMsg(String resultMsg) {
    }

    public String getPayMessage() {
        return null;
    }

    public String getSiteId() {
        return null;
    }

    public void setSiteId(String siteId) {
    }

    /**
     * The defaults describe an item that is neither full nor locked.
     */
    public boolean isFull() {
        return false;
    }

    public void setFull(boolean full) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setUnused(boolean unused) {
    }
}

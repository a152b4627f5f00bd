/*
 * Declares a parcelable payment record: identity and name, price, currency and quantity, order and
 * trade numbers, signature, payment and notify URLs, channel, status and selection. Price and
 * timestamp are written and read with different types, so implementations convert between them.
 */
package com.baidu.shucheng91.payment;

import android.os.Parcelable;

public interface PaymentEntity extends Parcelable {

    String getId();

    String getName();

    String getCurrency();

    void setCurrency(String currency);

    String getTradeNo();

    void setTradeNo(String tradeNo);

    String getOrderId();

    void setOrderId(String orderId);

    String getItemId();

    void setDescription(String description);

    String getSign();

    void setSign(String sign);

    void setTitle(String title);

    String getExtra();

    void setExtra(String extra);

    String getPayUrl();

    void setPayUrl(String payUrl);

    void setChannel(String type);

    void setId(String id);

    void setName(String name);

    /**
     * Price is set as an int but returned by getPrice as a String.
     */
    void setPrice(int price);

    int getQuantity();

    String getPrice();

    long getTimestamp();

    /**
     * The timestamp is set as a String but returned by getTimestamp as a long.
     */
    void setTimestamp(String timeStamp);

    int getCount();

    void setNotifyUrl(String notifyUrl);

    String getNotifyUrl();

    String getSubject();

    String getDescription();

    int getStatus();

    void setStatus(int status);

    String getTitle();

    boolean isValid();

    boolean isPaid();

    String getChannel();

    void setSelected(boolean selected);

    /** The purchase flow the entity goes through; no entity in the tree keeps one (nothing reads it). */
    default void setFlowType(int flowType) {
    }
}

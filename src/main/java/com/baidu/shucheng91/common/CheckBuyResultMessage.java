/*
 * Holds the answer of a buy check or a recharge order. It is built with only a result code, or,
 * for audio chapters, filled through setAudioCheck, and is then read through its getters. The
 * nested classes model the parts of that answer: coupons as a choice list of buy items, and the
 * recharge offer with its amounts, pay methods and the parameters handed to the pay app.
 * getErrorMessage prefers this class's own message and falls back to the one kept by
 * ResultMessage.
 */
package com.baidu.shucheng91.common;

import java.util.List;

/**
 * The answer of a buy check (and of a recharge order): what the purchase costs, the user's
 * balance, coupons, discount and the recharge offer. Prices and coins are in hundredths. The
 * fields carry the names of the check answer's JSON.
 */
public class CheckBuyResultMessage extends ResultMessage {

    private String title;
    /**
     * The price to pay now. It is compared with originalPrice to show a discount; an audio check
     * sets both to the same value.
     */
    private int price;
    private long originalPrice;
    /**
     * The user's coin balance, in the same hundredths as the prices.
     */
    private long pandaCoin;
    /**
     * The payment type code as the service sends it; this class gives it no meaning.
     */
    private int payType;
    /**
     * How many chapters the check covers. For audio checks this count also chooses the result
     * code: above 0 means something is left to pay.
     */
    private int chapterCount;
    private String chapterDescription;
    private String coverUrl;
    private List<String> coverUrls;
    private String chargeUrl;
    private String buyUrl;
    private String buyTitle;
    private String buySubtitle;
    private String discountText;
    /**
     * A code for the kind of discount shown with discountText; it is only passed through.
     */
    private int discountType;
    private int vipLevel;
    /**
     * The service's own refusal text, checked before the envelope's message.
     */
    private String errorMessage;
    /**
     * Null unless the answer carries coupons or a recharge offer; callers check it before reading
     * it.
     */
    private CouponInfo couponInfo;
    private ChargeInfo chargeInfo;

    /**
     * Leaves every field at its Java default and the result code at whatever ResultMessage sets by
     * default.
     */
    public CheckBuyResultMessage() {
    }

    /**
     * Used when only the outcome matters, such as -90 for a missing check or 5 when nothing is
     * left to pay.
     */
    public CheckBuyResultMessage(int resultCode) {
        super(resultCode);
    }

    /** Fills in the check of audio chapters (see CheckBuyRequest). */
    public void setAudioCheck(String title, int price, int chapterCount, String buyUrl) {
        this.title = title;
        this.price = price;
        // The original price is set equal to the price, so an audio check never shows a discount.
        this.originalPrice = price;
        this.chapterCount = chapterCount;
        this.buyUrl = buyUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public long getPandaCoin() {
        return pandaCoin;
    }

    public int getPayType() {
        return payType;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<String> getCoverUrls() {
        return coverUrls;
    }

    public String getChargeUrl() {
        return chargeUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getBuyTitle() {
        return buyTitle;
    }

    public String getBuySubtitle() {
        return buySubtitle;
    }

    public String getDiscountText() {
        return discountText;
    }

    public int getDiscountType() {
        return discountType;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /** The service's message of a refused check (or the envelope's message). */
    public String getErrorMessage() {
        // Falls back to ResultMessage's message when no refusal text was set, so callers get one
        // text to show.
        return errorMessage != null ? errorMessage : getMessage();
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    /** A choice list of the buy dialog (coupons): its entries and the chosen one. */
    public static class BuyDialogInfo {
        /**
         * The title link and download link belong to the whole list, not to any single item.
         */
        private String titleUrl;
        private String downloadUrl;
        private List<BuyItem> items;

        /** The page the list's title opens. */
        public String getTitleUrl() {
            return titleUrl;
        }

        /** The page its download button opens. */
        public String getDownloadUrl() {
            return downloadUrl;
        }

        public List<BuyItem> getItems() {
            return items;
        }
    }

    /** The coupons the user can apply: how many, and the one chosen (id 0 or less: none). */
    public static class CouponInfo extends BuyDialogInfo {
        private int count;
        /**
         * A value of 0 or below means no coupon is chosen, so the full price applies.
         */
        private long couponId;
        private String couponName;

        public int getCount() {
            return count;
        }

        public long getCouponId() {
            return couponId;
        }

        public String getCouponName() {
            return couponName;
        }
    }

    /** One entry of a choice list. */
    public static class BuyItem {
        private String id;
        private String title;
        /**
         * Kept as text as received, with the word count and memo; callers convert it if they need
         * a number.
         */
        private String coinCount;
        private String wordCount;
        private String memo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoinCount() {
            return coinCount;
        }

        public String getWordCount() {
            return wordCount;
        }

        public String getMemo() {
            return memo;
        }
    }

    /** The recharge offer: amounts, pay methods and, for a placed order, its id and pay params. */
    public static class ChargeInfo {
        /**
         * Whether the recharge part of the dialog is shown at all.
         */
        private boolean showCharge;
        /**
         * Whether the purchase may be paid from the coin balance.
         */
        private boolean coinPay;
        private boolean detailEnabled;
        private String productId;
        /**
         * Set only once an order has been placed; payParams belongs to that order.
         */
        private String orderId;
        private List<ChargeItem> items;
        private List<PayMethod> payMethods;
        /**
         * Holds only the fields of the chosen pay method; the others stay null.
         */
        private PayParams payParams;

        public boolean isShowCharge() {
            return showCharge;
        }

        public boolean isCoinPay() {
            return coinPay;
        }

        public boolean isDetailEnabled() {
            return detailEnabled;
        }

        public String getProductId() {
            return productId;
        }

        public String getOrderId() {
            return orderId;
        }

        public List<ChargeItem> getItems() {
            return items;
        }

        public List<PayMethod> getPayMethods() {
            return payMethods;
        }

        public PayParams getPayParams() {
            return payParams;
        }
    }

    /** A recharge amount. */
    public static class ChargeItem {
        private String title;
        private String subTitle;
        private String description;
        private String amount;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getDescription() {
            return description;
        }

        public String getAmount() {
            return amount;
        }
    }

    /** A way to pay ("wxpay", "alipay"). */
    public static class PayMethod {
        /**
         * The key that picks a payment path, such as "wxpay" or "alipay"; name and iconUrl are
         * only for display.
         */
        private String type;
        private String name;
        private String iconUrl;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /** What an order hands to the pay app: WeChat's request fields or Alipay's order fields. */
    public static class PayParams {
        private String appId;
        private String partnerId;
        private String packageValue;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String sign;
        private String apiName;
        private String appKey;
        private String appVer;
        private String format;
        private String host;
        private String method;
        private String output;
        /**
         * Alipay's partner id is kept apart from partnerId, which serves the WeChat request.
         */
        private String alipayPartnerId;
        private String signType;
        private String signVer;
        private String status;
        /**
         * Alipay's own timestamp text, separate from timeStamp on the WeChat side.
         */
        private String alipayTimestamp;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public String getApiName() {
            return apiName;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppVer() {
            return appVer;
        }

        public String getFormat() {
            return format;
        }

        public String getHost() {
            return host;
        }

        public String getMethod() {
            return method;
        }

        public String getOutput() {
            return output;
        }

        public String getAlipayPartnerId() {
            return alipayPartnerId;
        }

        public String getSignType() {
            return signType;
        }

        public String getSignVer() {
            return signVer;
        }

        public String getStatus() {
            return status;
        }

        public String getAlipayTimestamp() {
            return alipayTimestamp;
        }
    }
}

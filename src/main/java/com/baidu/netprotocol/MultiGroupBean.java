package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The batch-download offer of a comic (chapter groups with their prices and the reader's balance)
 * that the download pop-up shows and hands to DownloadCallback.onConfirm before a download.
 * Prices and balances are in coins.
 */
public class MultiGroupBean {

    private DownBean down;
    private UserBean user;

    /** The bean of the answer's data (JSON), or null when it is no such answer. */
    public static MultiGroupBean getIns(String json) {
        try {
            return new Gson().fromJson(json, MultiGroupBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public DownBean getDown() {
        return down;
    }

    public UserBean getUser() {
        return user;
    }

    /** A group of chapters offered at once: how many are free and charged, and what they cost. */
    public static class GroupBean {
        private String name;
        @SerializedName("free_num")
        private int freeNum;
        @SerializedName("charge_num")
        private int chargeNum;
        @SerializedName("book_price")
        private int bookPrice;
        @SerializedName("book_ori_price")
        private int bookOriPrice;
        @SerializedName("is_all")
        private int all;
        /** The badge of the option ("-1" or empty: none). */
        private String discount;
        /** The discount line shown over the price (empty: none). */
        @SerializedName("book_discount")
        private String bookDiscount;

        public String getName() {
            return name;
        }

        /** = getName: the option's caption. */
        public String getTitle() {
            return name;
        }

        public String getDiscount() {
            return discount;
        }

        public String getBookDiscount() {
            return bookDiscount;
        }

        public int getFreeNum() {
            return freeNum;
        }

        public int getChargeNum() {
            return chargeNum;
        }

        public int getBookPrice() {
            return bookPrice;
        }

        public int getBookOriPrice() {
            return bookOriPrice;
        }

        /** The group is the whole book. */
        public boolean isAll() {
            return all == 1;
        }
    }

    /** The offers: the whole book, its free chapters, and counts picked from the current chapter. */
    public static class DownBean {
        private GroupBean all;
        private GroupBean free;
        private CustomBean custom;
        /** The reader's VIP level (0: none; -1: unknown). */
        private int vip10;
        /** How the discount applies: 1 and 3 VIP prices, 2 an offer for everyone. */
        @SerializedName("discount_type")
        private int discountType;

        public int getVip10() {
            return vip10;
        }

        public int getDiscount_type() {
            return discountType;
        }

        public GroupBean getAll() {
            return all;
        }

        public GroupBean getFree() {
            return free;
        }

        public CustomBean getCustom() {
            return custom;
        }

        /** Fixed counts of chapters from the current one, and a count of the reader's own. */
        public static class CustomBean {
            private String name;
            private List<GroupBean> list;
            private OtherBean other;

            public String getName() {
                return name;
            }

            public List<GroupBean> getList() {
                return list;
            }

            public OtherBean getOther() {
                return other;
            }

            /**
             * A count of the reader's own: its price comes from url + the count; it tells how many
             * chapters there are from the current one on. No GroupBean: the pop-up tells the two
             * apart by type.
             */
            public static class OtherBean {
                private String name;
                private String url;
                @SerializedName("free_num")
                private int freeNum;
                @SerializedName("charge_num")
                private int chargeNum;
                private String discount;
                @SerializedName("book_discount")
                private String bookDiscount;

                public String getName() {
                    return name;
                }

                /** = getName. */
                public String getTitle() {
                    return name;
                }

                public int getFreeNum() {
                    return freeNum;
                }

                public int getChargeNum() {
                    return chargeNum;
                }

                public String getDiscount() {
                    return discount;
                }

                public String getBookDiscount() {
                    return bookDiscount;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }

    /** The reader's purse: how he pays (1 coins, 2 gift coupons, 3 both), his coins, the buy link. */
    public static class UserBean {
        @SerializedName("buy_type")
        private int buyType;
        private int balance;
        private int gift;
        @SerializedName("buy_url")
        private String buyUrl;
        /** The recharge link; the coins lacking are appended to it. */
        @SerializedName("pay_url")
        private String payUrl;
        /** The chapter the offer starts from. */
        @SerializedName("book_chapter_name")
        private String bookChapterName;

        public int getBuyType() {
            return buyType;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setGift(int gift) {
            this.gift = gift;
        }

        public String getBuyUrl() {
            return buyUrl;
        }

        public int getGift() {
            return gift;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getBookChapterName() {
            return bookChapterName;
        }
    }
}

/*
 * Holds the signed-in user's profile, filled from JSON whose keys equal the field names and read
 * through getters. Most fields are read-only once parsed; only the two coin balances have setters,
 * so a caller can update them on this object in place. The three nested parts, phone binding, VIP
 * status and reading time, stay null when the answer lacks them.
 */
package com.baidu.netprotocol;

/**
 * The signed-in user's profile as the server sends it (the "data" of the user info answer):
 * name, avatar, balances, sign-in, VIP and binding state.
 */
public class UserInfoBean {

    private String userID;
    private String nickName;
    private String userHeadImg;
    private String bio;
    private int uSexy;
    private long regDate;
    private boolean setpwd;
    private String userPhone;
    private int third_status;
    private int userPandaCoin;
    private float userPandaGiftCoin;
    /**
     * Balance and gold count arrive as text, so any arithmetic on them needs the caller to parse
     * them; an absent key gives null, not 0.
     */
    private String userBalance;
    private String goldNum;
    private int isWithDraw;
    private boolean vip;
    private boolean signIn;
    private int signCount;
    private int drawStatus;
    private String signContent;
    private int youngModel;
    private String giftHint;
    private String serviceAssets;
    private BindingPhoneInfo bindingPhoneInfo;
    private VipStatus vipStatus;
    /**
     * The field is named after the JSON key read_time; renaming it would leave the reading-time
     * line null.
     */
    private ReadTime read_time;

    public String getUserID() {
        return userID;
    }

    /**
     * Returns the same field as getUserID; both names read the one value.
     */
    public String getUserId() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getBio() {
        return bio;
    }

    public int getUSexy() {
        return uSexy;
    }

    public long getRegDate() {
        return regDate;
    }

    /**
     * False when the JSON omits setpwd, as for vip and signIn below.
     */
    public boolean getSetpwd() {
        return setpwd;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * True only for third_status 1; 0, 2 or an absent key read as false.
     */
    public boolean hasThird_status() {
        return third_status == 1;
    }

    public int getUserPandaCoin() {
        return userPandaCoin;
    }

    /**
     * Overwrites the parsed value on this object only; a fresh parse of the server's answer
     * replaces it.
     */
    public void setUserPandaCoin(int userPandaCoin) {
        this.userPandaCoin = userPandaCoin;
    }

    public float getUserPandaGiftCoin() {
        return userPandaGiftCoin;
    }

    /**
     * Kept as a float, so a gift balance such as 12.5 is held as sent, while userPandaCoin is a
     * whole number.
     */
    public void setUserPandaGiftCoin(float userPandaGiftCoin) {
        this.userPandaGiftCoin = userPandaGiftCoin;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public String getGoldNum() {
        return goldNum;
    }

    public int getIsWithDraw() {
        return isWithDraw;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSignIn() {
        return signIn;
    }

    public int getSignCount() {
        return signCount;
    }

    public int getDrawStatus() {
        return drawStatus;
    }

    public String getSignContent() {
        return signContent;
    }

    public int getYoungModel() {
        return youngModel;
    }

    public String getGiftHint() {
        return giftHint;
    }

    public String getServiceAssets() {
        return serviceAssets;
    }

    public BindingPhoneInfo getBindingPhoneInfo() {
        return bindingPhoneInfo;
    }

    public VipStatus getVipStatus() {
        return vipStatus;
    }

    public ReadTime getRead_time() {
        return read_time;
    }

    /** The phone-binding banner of the "me" tab. */
    public static class BindingPhoneInfo {
        private int status;
        private String user_main_nick;
        private String button_text;
        /**
         * Read from the JSON key desction exactly as spelled here.
         */
        private String desction;

        public int getStatus() {
            return status;
        }

        public String getUser_main_nick() {
            return user_main_nick;
        }

        public String getButton_text() {
            return button_text;
        }

        public String getDesction() {
            return desction;
        }
    }

    /** The membership card of the "me" tab. */
    public static class VipStatus {
        /**
         * A string rather than a number or boolean, so callers compare it as text.
         */
        private String mainStatus;
        private String mainTitle;
        private String subTitle;
        private String urlDesc;
        private String url;

        public String getMainStatus() {
            return mainStatus;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getUrlDesc() {
            return urlDesc;
        }

        public String getUrl() {
            return url;
        }
    }

    /** The reading-time line of the "me" tab. */
    public static class ReadTime {
        private String desc;
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}

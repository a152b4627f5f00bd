package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The purchase dialog of one VIP card: titles, the original price, the user's coin balance and
 * what deducting it leaves to pay (amounts in cents), whether the balance alone is enough, the pay
 * type (2 = auto-renew signing) and whether the user has signed (sign "1"), and the pay buttons'
 * amounts.
 */
public class PurchaseMemberDialogBean {

    private String headTitle;
    private String subTitle;
    private String oriPrice;
    private String balance;
    private String deductDesc;
    private int isEnoughBalance;
    private String deductBalance;
    private String pandaMoney;
    private String noDeductBalance;
    private int payType;
    private String sign;
    private String deductButton;
    private String noDeductButton;

    public static PurchaseMemberDialogBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseMemberDialogBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public String getBalance() {
        return balance;
    }

    public String getDeductDesc() {
        return deductDesc;
    }

    public int getIsEnoughBalance() {
        return isEnoughBalance;
    }

    public String getDeductBalance() {
        return deductBalance;
    }

    public String getPandaMoney() {
        return pandaMoney;
    }

    public String getNoDeductBalance() {
        return noDeductBalance;
    }

    public int getPayType() {
        return payType;
    }

    public String getSign() {
        return sign;
    }

    public String getDeductButton() {
        return deductButton;
    }

    public String getNoDeductButton() {
        return noDeductButton;
    }
}

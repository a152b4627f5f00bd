package com.baidu.shucheng.ui.member;

import com.baidu.netprotocol.PurchaseMemberDialogBean;

/** The purchase dialog of one VIP card: the price, the balance deduction and the ways to pay. */
public interface MemberDialogView<P> {

    void setPresenter(P presenter);

    void showLoading();

    /** Shows (or refreshes) the dialog; false when it was not showing. */
    boolean showDialog();

    void close();

    void hideOptions();

    void setPayButtonText(String text);

    void setBalanceOptionSelected(boolean selected);

    void setDeductHint(boolean show);

    void setWechatOptionSelected(boolean selected);

    void setAlipayOptionSelected(boolean selected);

    void bindData(PurchaseMemberDialogBean dialogBean);
}

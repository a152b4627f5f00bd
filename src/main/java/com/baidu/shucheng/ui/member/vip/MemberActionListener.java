package com.baidu.shucheng.ui.member.vip;

import com.baidu.netprotocol.PurchaseMember;

/** The purchase page's screen: told of taps on the VIP list's cards and links. */
public interface MemberActionListener {

    void onUrlClick(String url);

    void onBuyClick(PurchaseMember.VipCardBean card);

    void onLoginClick(PurchaseMember.VipCardBean card);

    void onMoreClick(PurchaseMember.VipCardBean card);
}

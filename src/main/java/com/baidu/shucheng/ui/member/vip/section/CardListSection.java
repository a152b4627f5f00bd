package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** The VIP cards on sale, one row each (VipCardHolder). */
public class CardListSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return sizeOf(member.getVipCard());
    }

    @Override
    protected int type() {
        return 2;
    }
}

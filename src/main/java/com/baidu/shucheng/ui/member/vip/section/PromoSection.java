package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** A promotion banner (VipPromoHolder): the page's answer carries none, so this part has no rows. */
public class PromoSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return 0;
    }

    @Override
    protected int type() {
        return 4;
    }
}

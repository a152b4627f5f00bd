package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** The member benefits at the top of the page (VipEquityHolder), when there are any. */
public class HeaderSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return sizeOf(member.getVipEquityList()) > 0 ? 1 : 0;
    }

    @Override
    protected int type() {
        return 8;
    }
}

package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** A banner (VipBannerHolder): the page's answer carries none, so this part has no rows. */
public class BannerSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return 0;
    }

    @Override
    protected int type() {
        return 1;
    }
}

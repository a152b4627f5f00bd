package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** The "more" link at the end (VipMoreHolder), when the page has one. */
public class FooterSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return android.text.TextUtils.isEmpty(member.getBText()) ? 0 : 1;
    }

    @Override
    protected int type() {
        return 6;
    }
}

package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** The warning under the page's title (VipWarnHolder), when the page has one. */
public class TitleSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return android.text.TextUtils.isEmpty(member.getWarnText()) ? 0 : 1;
    }

    @Override
    protected int type() {
        return 3;
    }
}

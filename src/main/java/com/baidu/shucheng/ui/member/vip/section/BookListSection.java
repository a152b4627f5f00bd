package com.baidu.shucheng.ui.member.vip.section;

import com.baidu.netprotocol.PurchaseMember;

/** The recommended books, four to a row (VipBookListHolder). */
public class BookListSection extends MemberSection {

    @Override
    protected int count(PurchaseMember member) {
        return (sizeOf(member.getRecomBookInfo()) + 3) / 4;
    }

    @Override
    protected int type() {
        return 5;
    }
}

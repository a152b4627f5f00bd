package com.baidu.shucheng.ui.member.vip.section;

import android.support.v7.widget.RecyclerView;

import com.baidu.netprotocol.PurchaseMember;

/**
 * One part of the VIP purchase list: its rows of one view type (MemberViewHolderFactory), chained
 * to the part after it. The chain answers for the whole list: a position past this part's rows
 * goes on to the next part.
 */
public abstract class MemberSection {

    private MemberSection next;

    public void addNext(MemberSection section) {
        this.next = section;
    }

    /** This part's rows for the page. */
    protected abstract int count(PurchaseMember member);

    /** This part's view type. */
    protected abstract int type();

    public int getItemCount(PurchaseMember member) {
        return count(member) + (next == null ? 0 : next.getItemCount(member));
    }

    public int getItemType(PurchaseMember member, int position) {
        int count = count(member);
        if (position < count || next == null) {
            return type();
        }
        return next.getItemType(member, position - count);
    }

    /** The position's index within its part (the row of its part that the holder binds). */
    public int resolveItemIndex(PurchaseMember member, RecyclerView.ViewHolder holder, int position) {
        int count = count(member);
        if (position < count || next == null) {
            return position;
        }
        return next.resolveItemIndex(member, holder, position - count);
    }

    static int sizeOf(java.util.List<?> list) {
        return list == null ? 0 : list.size();
    }
}

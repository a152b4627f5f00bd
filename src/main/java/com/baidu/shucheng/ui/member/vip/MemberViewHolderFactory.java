/*
 * Maps each integer view type to a holder class and inflates that holder's layout from the
 * parent's context without attaching it. Types 1 through 6 and 8 are handled; 7 and any other
 * value give null. Types 1 and 4 inflate the same member_promo_banner layout but bind it through
 * different holders (VipBannerHolder and VipPromoHolder). These numbers must match the types
 * produced by the section chain in MemberAdapter.
 */
package com.baidu.shucheng.ui.member.vip;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipBannerHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipBookListHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipCardHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipEquityHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipMoreHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipPromoHolder;
import com.baidu.shucheng.ui.member.vip.holder.VipWarnHolder;
import com.baidu.shucheng91.R;

class MemberViewHolderFactory {

    static BaseItemViewHolder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                // Passing parent with attachToRoot false lets the layout take its params from the
                // RecyclerView while leaving the attaching to the RecyclerView.
                return new VipBannerHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_promo_banner, parent, false));
            }
            case 2:
                return new VipCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_vip_card, parent, false));
            case 3:
                return new VipWarnHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_vip_warn, parent, false));
            // This is the same layout as type 1, bound with promo behaviour instead of banner
            // behaviour.
            case 4:
                return new VipPromoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_promo_banner, parent, false));
            case 5:
                return new VipBookListHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_book_list, parent, false));
            case 6:
                return new VipMoreHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_jump_more, parent, false));
            // There is no case for 7, so a section that reported 7 would fall through to null.
            case 8:
                return new VipEquityHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.member_vip_equity, parent, false));
            // MemberAdapter passes this null straight back as the holder, so sections must report
            // only the types listed above.
            default:
                return null;
        }
    }
}

package com.baidu.shucheng.ui.member.vip.holder;

import android.view.View;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;

/**
 * A banner row of the VIP purchase list (layout member_promo_banner). The page's answer
 * carries no banner, so its section makes no rows and there is nothing to bind.
 */
public class VipBannerHolder extends BaseItemViewHolder<PurchaseMember> {

    public VipBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(PurchaseMember data, int position) {
    }
}

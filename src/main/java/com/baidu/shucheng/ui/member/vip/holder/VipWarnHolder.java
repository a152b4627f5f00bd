/*
 * Shows the member notice text only when the model has at least one VIP card and non-empty warn
 * text, and hides it otherwise.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.R;

import java.util.List;

/**
 * 会员提示文案 view
 */
 public class VipWarnHolder extends BaseItemViewHolder<PurchaseMember> {

    private TextView warnText;

    public VipWarnHolder(View itemView) {
        super(itemView);
        warnText = (TextView) itemView.findViewById(R.id.notice_text);
    }

    @Override
    public void bindItem(PurchaseMember data, int position) {
        if (data == null) {
            warnText.setVisibility(View.GONE);
            return;
        }

        List<PurchaseMember.VipCardBean> vipCard = data.getVipCard();
        // Each failing case hides the view explicitly, so a recycled holder never shows the
        // previous notice.
        if (vipCard == null || vipCard.isEmpty() || TextUtils.isEmpty(data.getWarnText())) {
            warnText.setVisibility(View.GONE);
            return;
        }

        warnText.setText(data.getWarnText());
        warnText.setVisibility(View.VISIBLE);
    }
}

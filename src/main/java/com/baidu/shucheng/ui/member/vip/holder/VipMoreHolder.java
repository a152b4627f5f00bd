/*
 * Shows a "more" link whose text and target come from the member model. Binding tags the item with
 * the target and makes it clickable. A click logs a stat event, then passes that target to
 * MemberActionListener.onUrlClick.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.member.vip.MemberActionListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

/**
 * 更多会员动作
 */
 public class VipMoreHolder extends BaseItemViewHolder<PurchaseMember> {
    TextView actionText;

    public VipMoreHolder(View itemView) {
        super(itemView);
        actionText = (TextView) itemView.findViewById(R.id.jump_text);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(200)) {
            return;
        }

        // The event is logged before the listener check, so it is recorded even when the Context
        // does not handle the click.
        StatHelper.onEvent(ApplicationInit.baseContext, "viewMore", "monthlyPackageOrderPage", "button");

        if (v.getContext() instanceof MemberActionListener) {
            ((MemberActionListener) v.getContext()).onUrlClick((String) v.getTag());
        }
    }

    @Override
    public void bindItem(PurchaseMember data, int p) {
        // data is not checked for null here. When the text is empty the method returns without
        // setting the tag or click listener, so the view keeps any earlier binding.
        String aText = data.getBText();
        if (TextUtils.isEmpty(aText)) {
            return;
        }

        itemView.setTag(data.getBHref());
        actionText.setText(aText);
        itemView.setOnClickListener(this);
    }
}

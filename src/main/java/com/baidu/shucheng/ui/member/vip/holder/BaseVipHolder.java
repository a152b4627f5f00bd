/*
 * Base for member holders whose layouts can carry a divider and a section title. Both views are
 * looked up once in the constructor, and clicks do nothing unless a subclass overrides onClick.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.R;

public abstract class BaseVipHolder<T> extends BaseItemViewHolder<T> {
    /**
     * Null when the inflated layout has no view with this id, so subclasses must check before
     * using it.
     */
    View divider;
    TextView titleView;

    BaseVipHolder(View itemView) {
        super(itemView);

        divider = itemView.findViewById(R.id.divider);
        titleView = (TextView) itemView.findViewById(R.id.member_section_title);
    }

    @Override
    public void onClick(View v) {

    }
}

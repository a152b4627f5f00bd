/*
 * Base holder for home cards that share a header with a title and an action, plus an empty-state
 * block. The constructor looks up those six views once by fixed ids, so subclasses only change
 * their text and visibility in bindItem.
 */
package com.baidu.shucheng.ui.home.holders;

import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.R;

public abstract class BaseCardHolder<Data> extends BaseItemViewHolder<Data> {

    protected View headerView;
    protected TextView titleView;
    protected TextView actionView;
    protected View emptyIconView;
    protected View emptyHintView;
    protected TextView emptyTextView;

    /**
     * findViewById returns null when the inflated layout lacks an id, and subclasses use these
     * fields without null checks, so their layouts must contain every one of these ids.
     */
    public BaseCardHolder(View itemView) {
        super(itemView);
        headerView = itemView.findViewById(R.id.home_item_header);
        titleView = itemView.findViewById(R.id.home_item_title);
        actionView = itemView.findViewById(R.id.home_item_action);
        emptyIconView = itemView.findViewById(R.id.empty_icon);
        emptyHintView = itemView.findViewById(R.id.empty_hint);
        emptyTextView = itemView.findViewById(R.id.empty_text);
    }

}

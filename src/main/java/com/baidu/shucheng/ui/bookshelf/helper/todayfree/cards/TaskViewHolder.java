/*
 * Binds a task card with a title, subtitle and one action button that opens the item's href.
 * Exposure and button clicks are logged under the fixed id "833", the click tagged as a
 * bottom-button url action.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayTaskBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.R;

public class TaskViewHolder extends BaseItemViewHolder<BookShelfTodayTaskBean> {
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionButton;

    public TaskViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.sub_title);
        actionButton = itemView.findViewById(R.id.gift_box_confirm);
    }

    @Override
    public void onRecycled() {
        StatHelper.logExposure(ApplicationInit.baseContext, "833");
    }

    @Override
    public void bindItem(BookShelfTodayTaskBean item, int position) {
        // A null item returns early and leaves the earlier text and listener in place.
        if (item == null) {
            return;
        }
        titleView.setText(item.getMainTitle());
        subTitleView.setText(item.getSubTitle());
        actionButton.setText(item.getText());
        // Reset on each bind so the tap opens the href of the item currently shown.
        actionButton.setOnClickListener(v -> {
            ModuleRouter.openHref(itemView.getContext(), item.getHref());
            StatHelper.logActionClick(ApplicationInit.baseContext, "833", "", "url", null,
                    null, item.getHref(), null, "bottomButton", null);
        });
    }
}

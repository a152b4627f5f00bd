/*
 * Binds a story card with a title, description and cover image; tapping the cover opens the item's
 * href. Exposure and cover clicks are both logged under the fixed id "610".
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayStoryBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatHelper;
import com.nd.android.pandareader.R;

public class StoryViewHolder extends BaseItemViewHolder<BookShelfTodayStoryBean> {
    private ImageView coverImage;
    private final TextView descView;
    private final TextView titleView;

    public StoryViewHolder(View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.gift_box_image);
        descView = itemView.findViewById(R.id.story_desc);
        titleView = itemView.findViewById(R.id.book_notify_title);
    }

    @Override
    public void onRecycled() {
        StatHelper.logExposure(ApplicationInit.baseContext, "610");
    }

    @Override
    public void bindItem(BookShelfTodayStoryBean item, int position) {
        titleView.setText(item.getTitle());
        descView.setText(item.getText());
        // Loads the cover through the inherited provider, passing story_cover_default as the
        // default image.
        ImageLoader2.display(provider, item.getImg(), coverImage, R.drawable.story_cover_default);
        // Only the cover is clickable; the listener is replaced on each bind so it opens the
        // current item's href.
        coverImage.setOnClickListener(v -> {
            ModuleRouter.openHref(itemView.getContext(), item.getHref());
            StatHelper.logClick(ApplicationInit.baseContext, "610", "", "url", null,
                    null, item.getHref());
        });
    }
}

/*
 * Looks up the channel and the page object at the same index in pageViews, and reloads that page
 * from the channel's href.
 */
package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.common.view.TabClickAgainListener;
import com.baidu.shucheng91.common.view.TabGroup;
import com.nd.android.pandareader.zone.channel.ChannelItem;

/** The shown club tab tapped again reloads its channel's page. */
class TabClickAgainHandler implements TabClickAgainListener {

    private final PyhActivity activity;

    TabClickAgainHandler(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickAgain(int tabIndex, TabGroup tabGroup) {
        ChannelItem channel = PyhActivity.getChannel(activity, tabIndex);
        // The size check skips a tab index past the end of pageViews, and a missing channel means
        // there is nothing to reload.
        if (channel != null && activity.pageViews != null && tabIndex < activity.pageViews.size()) {
            TabPageView page = (TabPageView) activity.pageViews.get(tabIndex);
            if (page != null) {
                // load itself ignores an href that NdAction cannot parse.
                page.load(channel.getHref());
            }
        }
    }
}

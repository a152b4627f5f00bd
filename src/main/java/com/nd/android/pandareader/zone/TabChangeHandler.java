/*
 * Keeps the club's remembered channel, pager and tab row in step with a tab selection: it stores
 * the channel's resource id, moves the pager without animation, then centres the tab in the row.
 */
package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.common.view.TabChangeListener;
import com.baidu.shucheng91.common.view.TabGroup;
import com.nd.android.pandareader.zone.channel.ChannelItem;

/** A tapped club tab shows its channel's page and becomes the remembered choice. */
class TabChangeHandler implements TabChangeListener {

    private final PyhActivity activity;

    TabChangeHandler(PyhActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int newIndex, int previousIndex, TabGroup sender) {
        ChannelItem channel = PyhActivity.getChannel(activity, newIndex);
        if (channel != null) {
            activity.selectedUrl = channel.getResId();
        }
        // The current-item check skips setting the pager when it already shows this tab, and
        // ignoreTabChange lets the activity turn the pager move off.
        if (!activity.ignoreTabChange && activity.contentPager != null && activity.contentPager.getCurrentItem() != newIndex) {
            activity.contentPager.setCurrentItem(newIndex, false);
        }
        PyhActivity.scrollToTab(activity, newIndex);
    }
}

package com.baidu.shucheng.ui.home.follow;

import android.app.Activity;
import android.widget.Button;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.ui.home.FollowItemController;

/**
 * A follow list screen as its presenter drives it (P: the presenter).
 */
public interface FollowListView<P> {

    void setPresenter(P presenter);

    void setItemController(FollowItemController controller);

    Activity getHostActivity();

    void showLoading();

    void showError();

    void hideWaiting();

    void onDataLoaded();

    void onItemChanged(int position);

    void refreshList();

    /** More rows are wanted (the last one was shown). */
    void onRefresh();

    void openProfile(FollowBean followBean);

    void updateFollowButton(Button button, int followStatus);
}

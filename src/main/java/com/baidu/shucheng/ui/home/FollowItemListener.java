package com.baidu.shucheng.ui.home;

import android.app.Activity;

/**
 * A screen with follow buttons (a DataListener of their taps and drawing), given the controller that
 * follows and unfollows (setFollowPresenter and setItemController are the callers' two names of
 * that hand-over); told when the shown user's follow state changed.
 */
public interface FollowItemListener<T> extends DataListener<T> {

    Activity getHostActivity();

    default void setFollowPresenter(FollowItemController presenter) {
        setItemController(presenter);
    }

    default void setItemController(FollowItemController controller) {
    }

    default void onFollowStatusChanged(int followStatus) {
    }
}

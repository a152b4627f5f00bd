package com.baidu.shucheng.ui.home;

import android.widget.Button;

import com.baidu.netprotocol.FollowBean;

import java.util.List;

/**
 * Follows and unfollows users for a screen (T: how a user is named, N: the screen's data), hears
 * the follow-state broadcasts between start and stop, and draws follow buttons by state.
 */
public interface FollowItemController<T, N> {

    void start();

    void stop();

    void setData(N data);

    void toggleFollow(T item);

    void onFollowStateChanged(T item, int followStatus);

    void updateFollowButton(Button followButton, int followStatus);

    /** A follow button of a list row was tapped. */
    default void onFollowClick(FollowBean followBean) {
    }

    /** The list rows whose follow buttons this controller serves. */
    default void setItems(List<FollowBean> items) {
    }
}

package com.baidu.shucheng.ui.home;

import android.widget.Button;

/**
 * The screen that list rows report to: a follow button tapped (toggleFollow is the callers' other
 * name), and the drawing of a row's follow button by state (updateFollowButton and bindFollowButton
 * are the callers' two names).
 */
public interface DataListener<T> {

    void onFollowClick(T data);

    default void toggleFollow(T data) {
        onFollowClick(data);
    }

    default void updateFollowButton(Button button, int followStatus) {
        bindFollowButton(button, followStatus);
    }

    default void bindFollowButton(Button button, int followStatus) {
    }
}

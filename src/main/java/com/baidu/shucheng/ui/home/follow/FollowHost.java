package com.baidu.shucheng.ui.home.follow;

import com.baidu.netprotocol.FollowBean;

/**
 * The screen hosting follow lists: the last row was shown (load more), a row was tapped.
 */
public interface FollowHost {

    void onLoadMore();

    void openProfile(FollowBean followBean);
}

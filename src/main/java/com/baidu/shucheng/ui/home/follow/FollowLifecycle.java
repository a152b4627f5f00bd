package com.baidu.shucheng.ui.home.follow;

/**
 * A list presenter's life: start/stop hearing follow changes, load the next page.
 */
public interface FollowLifecycle {

    void start();

    void stop();

    void loadNextPage();
}

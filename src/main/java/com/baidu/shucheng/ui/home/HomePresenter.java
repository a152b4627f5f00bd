package com.baidu.shucheng.ui.home;

import android.support.v7.widget.RecyclerView;

import java.util.Map;

/**
 * Loads a user's home page for HomeActivity and answers its taps. The page's data is a map: 10 the
 * shown user's id (empty for one's own page), 11 the UserHomeInfoBean, 12 the RecentReadingBean of
 * the books card and 13 their number, 14 the user's comments.
 */
public interface HomePresenter {

    Map<Integer, Object> getData();

    String getUid();

    void bindRecyclerView(RecyclerView recyclerView);

    void start();

    void init();

    void reload();

    void stop();

    boolean hasMoreComments();

    void onLoadMoreComments();

    void onCommentChanged(String bookId, String commentId);

    void onLoginHintClick();

    void onFansCountClick();

    void onFollowCountClick();

    void onRecentReadingClick();

    void onSignatureClick();

    void onAvatarClick();

    void onCommentTabClick();
}

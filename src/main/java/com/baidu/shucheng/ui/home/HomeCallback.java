package com.baidu.shucheng.ui.home;

import android.app.Activity;

/**
 * A user's home page as its presenter and its rows drive it: the states of the page, the title
 * bar's fading, and the taps of the rows (counts, bio, avatar, more comments).
 */
public interface HomeCallback extends PresenterAttachable<HomePresenter> {

    Activity getHostActivity();

    void showLoadingState();

    void showUserHome();

    void showErrorState();

    void refreshList();

    /** The title bar's opacity (0..1) as the page scrolls; isLight: the page behind it is light. */
    void updateTitleBar(float alpha, boolean isLight);

    boolean hasMoreComments();

    void onLoadMoreComments();

    void onFansCountClick();

    void onFollowCountClick();

    void onRecentReadingClick();

    void onSignatureClick();

    void onAvatarClick();

    void onCommentTabClick();

    void onCommentChanged(String bookId, String commentId);
}

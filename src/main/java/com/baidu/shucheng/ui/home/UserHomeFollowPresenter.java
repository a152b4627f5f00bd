/*
 * Follow logic for the user home page. toggleFollow chooses follow or unfollow from the cached
 * status. onFollowStateChanged applies broadcast results to the UserHomeInfoBean shared with the
 * view, then tells the view. An empty page uid means the own page.
 */
package com.baidu.shucheng.ui.home;

import android.text.TextUtils;

import com.baidu.netprotocol.UserHomeInfoBean;

/**
 * 个人主页关注/取消关注
 */
public class UserHomeFollowPresenter extends BaseFollowPresenter<String, UserHomeInfoBean> {
    private UserHomeInfoBean userHome;
    private String uid;

    /**
     * @param view 关注视图
     * @param uid  主页用户id
     */
    public UserHomeFollowPresenter(FollowItemListener<String> view, String uid) {
        super(view);
        this.uid = uid;
    }

    @Override
    public void setData(UserHomeInfoBean t) {
        this.userHome = t;
    }

    @Override
    public void toggleFollow(String uid) {
        if (userHome == null || userHome.getUserInfo() == null) {
            return;
        }
        // Any status of 1 or more (followed or mutual) makes the tap an unfollow.
        if (userHome.getUserInfo().getFollowStatus() >= 1) {
            unfollow(uid);
        } else {
            follow(uid);
        }
    }

    @Override
    public void onFollowStateChanged(String uid, int followStatus) {
        if (userHome == null || userHome.getUserInfo() == null) {
            return;
        }

        // On another user's page, broadcasts about other users are ignored.
        if (!TextUtils.isEmpty(this.uid) && !TextUtils.equals(this.uid, uid)) {
            return;
        }
        UserHomeInfoBean.UserInfoBean userInfo = userHome.getUserInfo();
        // On the own page, any follow change adjusts this user's following count, never below 0.
        // For example, 3 becomes 4 on a follow and 2 on an unfollow.
        if (TextUtils.isEmpty(this.uid)) {
            if (followStatus >= 1) {
                userInfo.setFollow(userInfo.getFollow() + 1);
            } else {
                userInfo.setFollow(userInfo.getFollow() - 1);
            }

            if (userInfo.getFollow() < 0) {
                userInfo.setFollow(0);
            }
        } else {
            if (TextUtils.equals(this.uid, uid)) {
                // On another user's page, the status is stored and that user's follower count
                // adjusted. For example, 0 followers and an unfollow gives -1, which is clamped to
                // 0.
                userInfo.setFollowStatus(followStatus);
                if (followStatus >= 1) {
                    userInfo.setFollower(userInfo.getFollower() + 1);
                } else {
                    userInfo.setFollower(userInfo.getFollower() - 1);
                }

                if (userInfo.getFollower() < 0) {
                    userInfo.setFollower(0);
                }
            }
        }

        view.onFollowStatusChanged(followStatus);
    }
}
